/*
 * Sends a Long from an AliIotHub callback back over a Flutter message channel as a list.
 */
package com.evrenex.lib_link_visual.plugin;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

class IotLongReply implements AliIotHub.ResultCallback<Long> {
    final ArrayList results;
    final BasicMessageChannel.Reply reply;

    IotLongReply(ArrayList results, BasicMessageChannel.Reply reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void success(Long result) {
        // The value is put at index 0 of the caller's list, and the list is sent.
        this.results.add(0, result);
        this.reply.reply(this.results);
    }

    @Override
    public void error(Throwable error) {
        // Errors go through AliIotHub.wrapError, not PluginCalls.wrapError.
        ArrayList errorList = AliIotHub.wrapError(error);
        this.reply.reply(errorList);
    }
}
