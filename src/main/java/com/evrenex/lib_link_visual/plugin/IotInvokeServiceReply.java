/*
 * Sends an AliIotHub.ApiResult from an AliIotHub callback back through a Flutter message channel
 * reply as a list.
 */
package com.evrenex.lib_link_visual.plugin;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

class IotInvokeServiceReply implements AliIotHub.ResultCallback<AliIotHub.ApiResult> {
    final ArrayList results;
    final BasicMessageChannel.Reply reply;

    IotInvokeServiceReply(ArrayList results, BasicMessageChannel.Reply reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void success(AliIotHub.ApiResult result) {
        // The ApiResult is inserted at index 0 of the caller's list, which is then sent.
        this.results.add(0, result);
        this.reply.reply(this.results);
    }

    @Override
    public void error(Throwable error) {
        // On error the AliIotHub.wrapError list is sent, and the results list goes unused.
        ArrayList errorList = AliIotHub.wrapError(error);
        this.reply.reply(errorList);
    }
}
