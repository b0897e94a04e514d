/*
 * Sends a String from an AliIotHub callback over a Flutter message channel reply, inside a list.
 */
package com.evrenex.lib_link_visual.plugin;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

class IotSdkVersionReply implements AliIotHub.ResultCallback<String> {
    final ArrayList results;
    final BasicMessageChannel.Reply reply;

    IotSdkVersionReply(ArrayList results, BasicMessageChannel.Reply reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void success(String result) {
        // The string is inserted at index 0 so Dart reads it first, then the list is sent.
        this.results.add(0, result);
        this.reply.reply(this.results);
    }

    @Override
    public void error(Throwable error) {
        // A failure sends the AliIotHub.wrapError list, not the results list.
        ArrayList errorList = AliIotHub.wrapError(error);
        this.reply.reply(errorList);
    }
}
