/*
 * Sends a list of Longs from a PluginCalls callback over a Flutter message channel.
 */
package com.evrenex.lib_link_visual.plugin;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;
import java.util.List;

class LongListReply implements PluginCalls.ResultCallback<List<Long>> {
    final ArrayList results;
    final BasicMessageChannel.Reply reply;

    LongListReply(ArrayList results, BasicMessageChannel.Reply reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void success(List<Long> result) {
        // The Long list is added as one element at index 0, so Dart receives it nested inside the
        // results list.
        this.results.add(0, result);
        this.reply.reply(this.results);
    }

    @Override
    public void error(Throwable error) {
        // Failures send the PluginCalls.wrapError list instead.
        ArrayList errorList = PluginCalls.wrapError(error);
        this.reply.reply(errorList);
    }
}
