/*
 * Sends a list of AliIotHub.AliDeviceInfo from an AliIotHub callback over a Flutter message
 * channel.
 */
package com.evrenex.lib_link_visual.plugin;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;
import java.util.List;

class IotDeviceListReply implements AliIotHub.ResultCallback<List<AliIotHub.AliDeviceInfo>> {
    final ArrayList results;
    final BasicMessageChannel.Reply reply;

    IotDeviceListReply(ArrayList results, BasicMessageChannel.Reply reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void success(List<AliIotHub.AliDeviceInfo> result) {
        // The whole device list becomes a single element at index 0. It is nested, not spread into
        // the results list, so Dart receives a list inside a list.
        this.results.add(0, result);
        this.reply.reply(this.results);
    }

    @Override
    public void error(Throwable error) {
        // Errors send the AliIotHub.wrapError list instead of the results list.
        ArrayList errorList = AliIotHub.wrapError(error);
        this.reply.reply(errorList);
    }
}
