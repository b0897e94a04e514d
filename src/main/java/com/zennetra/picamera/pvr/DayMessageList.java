package com.zennetra.picamera.pvr;

import com.zennetra.picamera.message.model.MessageRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The alarm messages of each day (yyyy-MM-dd), loaded page by page. */
public class DayMessageList {
    private final Map<String, DayMessageInfo> days = new HashMap<>();

    public synchronized DayMessageInfo get(String day) {
        return days.get(day);
    }

    public synchronized void put(String day, DayMessageInfo info) {
        days.put(day, info);
    }

    public synchronized void release() {
        days.clear();
    }

    /** One day's messages so far, and where the next page starts. */
    public static class DayMessageInfo {
        private final String day;
        private final List<MessageRecord> messages = new ArrayList<>();
        private int cursor = 0;
        private boolean end = false;

        public DayMessageInfo(String day) {
            this.day = day;
        }

        public String getDay() {
            return day;
        }

        public List<MessageRecord> getMessages() {
            return messages;
        }

        public void addMessages(List<MessageRecord> records) {
            messages.addAll(records);
        }

        /** The token of the next page. */
        public int getCursor() {
            return cursor;
        }

        public void setNextToken(Number nextToken) {
            this.cursor = nextToken == null ? 0 : nextToken.intValue();
        }

        /** No more pages of this day. */
        public boolean isEnd() {
            return end;
        }

        public void setNoMore() {
            end = true;
        }
    }
}
