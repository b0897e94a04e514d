/*
 * Sends a Long from a PluginCalls callback over a Flutter message channel reply, wrapped in a
 * list.
 */
package com.evrenex.lib_link_visual.plugin;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

class TextureIdReply implements PluginCalls.ResultCallback<Long> {
    final ArrayList results;
    final BasicMessageChannel.Reply reply;

    TextureIdReply(ArrayList results, BasicMessageChannel.Reply reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void success(Long result) {
        // The value is inserted at index 0 of the caller's list before that list is sent.
        this.results.add(0, result);
        this.reply.reply(this.results);
    }

    @Override
    public void error(Throwable error) {
        // On error the list from PluginCalls.wrapError is sent, and the results list goes unused.
        ArrayList errorList = PluginCalls.wrapError(error);
        this.reply.reply(errorList);
    }
}
