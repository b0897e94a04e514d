/*
 * Sends a Long from a PluginCalls callback back over a Flutter message channel inside a list.
 */
package com.evrenex.lib_link_visual.plugin;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

class PlayerStateReply implements PluginCalls.ResultCallback<Long> {
    final ArrayList results;
    final BasicMessageChannel.Reply reply;

    PlayerStateReply(ArrayList results, BasicMessageChannel.Reply reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void success(Long result) {
        // The value takes index 0 of the caller's list so Dart reads it first, and the list is
        // sent.
        this.results.add(0, result);
        this.reply.reply(this.results);
    }

    @Override
    public void error(Throwable error) {
        // On failure the wrapError list is sent in place of the results list.
        ArrayList errorList = PluginCalls.wrapError(error);
        this.reply.reply(errorList);
    }
}
