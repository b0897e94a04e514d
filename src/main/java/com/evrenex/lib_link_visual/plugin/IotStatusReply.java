/*
 * Reports completion of a value-less AliIotHub callback through a Flutter message channel reply.
 */
package com.evrenex.lib_link_visual.plugin;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

class IotStatusReply implements AliIotHub.ResultCallback<Void> {
    final ArrayList results;
    final BasicMessageChannel.Reply reply;

    IotStatusReply(ArrayList results, BasicMessageChannel.Reply reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void success(Void result) {
        // Success has no payload, so null fills index 0 and the list is sent.
        this.results.add(0, null);
        this.reply.reply(this.results);
    }

    @Override
    public void error(Throwable error) {
        // Errors send the AliIotHub.wrapError list in place of the results list.
        ArrayList errorList = AliIotHub.wrapError(error);
        this.reply.reply(errorList);
    }
}
