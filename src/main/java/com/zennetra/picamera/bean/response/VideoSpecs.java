/*
 * Maps a response's video key to a list of named VideoSpec entries, each holding its raw option
 * items under specs. VideoEncoderOptions(VideoSpec) walks these specs to build encoder lists and
 * ranges. specMap is marked IgnoreJsonORM.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.bean.response.option.OptionItem;

import java.util.List;
import java.util.Map;

public class VideoSpecs extends BaseResponse {

    @SerializedName("video")
    private List<VideoSpec> videos;

    public List<VideoSpec> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoSpec> videos) {
        this.videos = videos;
    }

    /**
     * A non-static inner class, so creating one with new requires an enclosing VideoSpecs
     * instance.
     */
    public class VideoSpec {
        @SerializedName("name")
        private String name;
        @SerializedName("specs")
        private List<OptionItem> specs;

        @IgnoreJsonORM
        private Map<String, OptionItem> specMap;

        public List<OptionItem> getSpecs() {
            return specs;
        }

        public String getName() {
            return name;
        }

        public void setSpecs(List<OptionItem> specs) {
            this.specs = specs;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
