/*
 * Reports completion of a value-less AliIotHub callback over a Flutter message channel.
 */
package com.evrenex.lib_link_visual.plugin;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

class IotDevicePropertyReply implements AliIotHub.ResultCallback<Void> {
    final ArrayList results;
    final BasicMessageChannel.Reply reply;

    IotDevicePropertyReply(ArrayList results, BasicMessageChannel.Reply reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void success(Void result) {
        // Success carries no value, so null is placed at index 0 and Dart receives a list whose
        // first entry is null.
        this.results.add(0, null);
        this.reply.reply(this.results);
    }

    @Override
    public void error(Throwable error) {
        // Failures send the AliIotHub.wrapError list in place of the results.
        ArrayList errorList = AliIotHub.wrapError(error);
        this.reply.reply(errorList);
    }
}
