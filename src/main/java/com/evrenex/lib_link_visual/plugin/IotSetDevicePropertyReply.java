/*
 * Sends an AliIotHub.ApiResult from an AliIotHub callback back over a Flutter message channel as a
 * list.
 */
package com.evrenex.lib_link_visual.plugin;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

class IotSetDevicePropertyReply implements AliIotHub.ResultCallback<AliIotHub.ApiResult> {
    final ArrayList results;
    final BasicMessageChannel.Reply reply;

    IotSetDevicePropertyReply(ArrayList results, BasicMessageChannel.Reply reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void success(AliIotHub.ApiResult result) {
        // The ApiResult is placed at index 0 of the caller's list before that list is sent.
        this.results.add(0, result);
        this.reply.reply(this.results);
    }

    @Override
    public void error(Throwable error) {
        // On error the list from AliIotHub.wrapError is sent, and the results list is ignored.
        ArrayList errorList = AliIotHub.wrapError(error);
        this.reply.reply(errorList);
    }
}
