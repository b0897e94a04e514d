/*
 * Sends an AliIotHub.ApiResult from an AliIotHub callback over a Flutter message channel, wrapped
 * in a list.
 */
package com.evrenex.lib_link_visual.plugin;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

class IotJumpToOriginReply implements AliIotHub.ResultCallback<AliIotHub.ApiResult> {
    final ArrayList results;
    final BasicMessageChannel.Reply reply;

    IotJumpToOriginReply(ArrayList results, BasicMessageChannel.Reply reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void success(AliIotHub.ApiResult result) {
        // The result takes index 0, shifting any existing entries right, before the list is sent.
        this.results.add(0, result);
        this.reply.reply(this.results);
    }

    @Override
    public void error(Throwable error) {
        // Failures send the list built by AliIotHub.wrapError instead.
        ArrayList errorList = AliIotHub.wrapError(error);
        this.reply.reply(errorList);
    }
}
