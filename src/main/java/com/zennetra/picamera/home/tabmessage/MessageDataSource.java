package com.zennetra.picamera.home.tabmessage;

import android.text.TextUtils;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.iotrequest.message.DeviceMessageRequest;
import com.zennetra.picamera.iotrequest.message.IotMessage;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.skyhttp.ApiResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The alarm messages of the messages tab, newest first, loaded page by page from the message
 * center for a set of devices (all of the account's, or the filter's) and optionally one day. It
 * keeps the edit-mode checks and carries out delete and mark-read, telling its listener.
 */
public class MessageDataSource {
    private static final String TAG = "MessageDataSource";
    public static final int TYPE_REFRESH = 0;
    public static final int TYPE_LOAD_MORE = 1;
    static final int DEFAULT_PAGE_SIZE = 10;

    public interface DataSourceListener {
        void onLoadSuccess(int type, int count);

        void onLoadFailed(int type, String message, int errorCode);

        void onLoadStart();

        void onLoadFinished();

        void onOperationResult(boolean isSuccess, String op, Object param);
    }

    /** A page of messages: those from offset on, at most limit of them, newest first. */
    public static class MessageQuery {
        public static final String PATH = "/message/center/device/message/list";
        public static final String API_VERSION = "1.0.0";

        List<String> deviceIds;
        long startTime;
        long endTime;
        int offset;
        int limit;
    }

    /** Reply of a MessageQuery. */
    public static class MessagePage {
        int total;
        List<IotMessage> messageList;
    }

    /** Deletes the listed messages. */
    public static class DeleteRecordsRequest {
        public static final String PATH = "/message/center/record/delete";
        public static final String API_VERSION = "1.0.0";

        final List<Long> messageIds;

        DeleteRecordsRequest(List<Long> messageIds) {
            this.messageIds = messageIds;
        }
    }

    /** Marks the listed messages read. */
    public static class ReadRecordsRequest {
        public static final String PATH = "/message/center/record/read";
        public static final String API_VERSION = "1.0.0";

        final List<Long> messageIds;

        ReadRecordsRequest(List<Long> messageIds) {
            this.messageIds = messageIds;
        }
    }

    /** Told when the records or their checks change, so the list redraws. */
    interface ChangeObserver {
        void onChanged();
    }

    private final List<MessageRecord> records = new ArrayList<>();
    private final Set<Long> checked = new HashSet<>();
    private List<String> deviceIds = new ArrayList<>();
    private List<String> filterIds;
    private long startTime;
    private long endTime;
    private int firstLimit = DEFAULT_PAGE_SIZE;
    private int pageSize = DEFAULT_PAGE_SIZE;
    private int total;
    private boolean loading;
    private int generation;
    private MessageRecord currentRecord;
    private DataSourceListener listener;
    private ChangeObserver observer;

    public void setDeviceIds(List<String> deviceIds) {
        this.deviceIds = deviceIds == null ? new ArrayList<>() : new ArrayList<>(deviceIds);
    }

    public void setDataListener(DataSourceListener listener) {
        this.listener = listener;
    }

    void setChangeObserver(ChangeObserver observer) {
        this.observer = observer;
    }

    private void changed() {
        if (observer != null) {
            observer.onChanged();
        }
    }

    public int getCount() {
        return records.size();
    }

    public MessageRecord getRecord(int position) {
        return records.get(position);
    }

    List<MessageRecord> getRecords() {
        return records;
    }

    public void setCurrentRecord(MessageRecord record) {
        currentRecord = record;
    }

    public MessageRecord getCurrentRecord() {
        return currentRecord;
    }

    public boolean hasMore() {
        return records.size() < total;
    }

    /** Shows only these devices' messages, all days: limit first, then pageSize per page. */
    public void filterByDevices(List<String> ids, int limit, int pageSize) {
        filterByDevicesAndDate(ids, 0, 0, limit, pageSize);
    }

    /** Shows only these devices' messages between start and end (ms). */
    public void filterByDevicesAndDate(List<String> ids, long start, long end, int limit, int pageSize) {
        filterIds = ids == null ? null : new ArrayList<>(ids);
        startTime = start;
        endTime = end;
        firstLimit = limit;
        this.pageSize = pageSize;
        refresh();
    }

    /** Loads the first page again, dropping the pages and checks held. */
    public void refresh() {
        load(TYPE_REFRESH);
    }

    /** Loads the next page, when there is one and no load is running. */
    public void loadMore() {
        if (!loading && hasMore()) {
            load(TYPE_LOAD_MORE);
        }
    }

    private void load(final int type) {
        final int gen = type == TYPE_REFRESH ? ++generation : generation;
        MessageQuery query = new MessageQuery();
        query.deviceIds = filterIds != null ? filterIds : deviceIds;
        query.startTime = startTime;
        query.endTime = endTime;
        query.offset = type == TYPE_REFRESH ? 0 : records.size();
        query.limit = type == TYPE_REFRESH ? firstLimit : pageSize;
        loading = true;
        if (listener != null) {
            listener.onLoadStart();
        }
        new RequestBuilder2<MessageQuery, MessagePage>().setRequest(query).execute(new RequestCallback<MessageQuery, MessagePage>() {
            @Override
            public Class<MessagePage> getResponseClass() {
                return MessagePage.class;
            }

            @Override
            public void onTimeout(RequestTask<MessageQuery> task) {
                failed(gen, type, "timeout", -1);
            }

            @Override
            public void onFailed(RequestTask<MessageQuery> task, Exception e) {
                failed(gen, type, e.getMessage(), -1);
            }

            @Override
            public void onResponse(RequestTask<MessageQuery> task, ApiResponse<MessagePage> response) {
                if (gen != generation) {
                    return;
                }
                if (response.getCode() != 200 || response.getData() == null) {
                    failed(gen, type, response.getMessage(), response.getCode());
                    return;
                }
                MessagePage page = response.getData();
                if (type == TYPE_REFRESH) {
                    records.clear();
                    checked.clear();
                }
                int added = 0;
                if (page.messageList != null) {
                    for (IotMessage message : page.messageList) {
                        records.add(new MessageRecord(message));
                        added++;
                    }
                }
                total = page.total;
                loading = false;
                changed();
                if (listener != null) {
                    listener.onLoadSuccess(type, added);
                    listener.onLoadFinished();
                }
            }
        });
    }

    private void failed(int gen, int type, String message, int code) {
        if (gen != generation) {
            return;
        }
        loading = false;
        Logger.warn(TAG, "load failed: " + code + ", " + message);
        if (listener != null) {
            listener.onLoadFailed(type, message, code);
            listener.onLoadFinished();
        }
    }

    public boolean isChecked(MessageRecord record) {
        return checked.contains(record.getMessageId());
    }

    public void setChecked(MessageRecord record, boolean check) {
        if (check) {
            checked.add(record.getMessageId());
        } else {
            checked.remove(record.getMessageId());
        }
    }

    public void setAllChecked(boolean check) {
        checked.clear();
        if (check) {
            for (MessageRecord record : records) {
                checked.add(record.getMessageId());
            }
        }
    }

    public boolean hasSelected() {
        return !checked.isEmpty();
    }

    public boolean isAllSelected() {
        return !records.isEmpty() && checked.size() == records.size();
    }

    public MessageRecord findRecord(String messageDate, long messageId) {
        for (MessageRecord record : records) {
            if (record.getMessageId() == messageId && TextUtils.equals(messageDate, record.getMessageDate())) {
                return record;
            }
        }
        return null;
    }

    /** Deletes all messages of the devices, one request each, each answering the callback. */
    public void deleteMessages(List<String> ids, RequestCallback<DeviceMessageRequest, Object> callback) {
        for (String id : ids) {
            DeviceMessageRequest request = new DeviceMessageRequest();
            request.setDeviceId(id);
            new RequestBuilder2<DeviceMessageRequest, Object>().setRequest(request).execute(callback);
        }
    }

    /** Deletes the checked messages; the listener hears "DELETE" with the number of unread ones. */
    public void deleteSelected() {
        final List<MessageRecord> selected = new ArrayList<>();
        for (MessageRecord record : records) {
            if (checked.contains(record.getMessageId())) {
                selected.add(record);
            }
        }
        delete(selected);
    }

    /** Deletes one message (the row's delete button). */
    public void deleteRecord(MessageRecord record) {
        List<MessageRecord> one = new ArrayList<>();
        one.add(record);
        delete(one);
    }

    private void delete(final List<MessageRecord> selected) {
        if (selected.isEmpty()) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        for (MessageRecord record : selected) {
            ids.add(record.getMessageId());
        }
        new RequestBuilder2<DeleteRecordsRequest, Object>().setRequest(new DeleteRecordsRequest(ids))
                .execute(new RequestCallback<DeleteRecordsRequest, Object>() {
                    @Override
                    public Class<Object> getResponseClass() {
                        return Object.class;
                    }

                    @Override
                    public void onFailed(RequestTask<DeleteRecordsRequest> task, Exception e) {
                        result(false, "DELETE", null);
                    }

                    @Override
                    public void onTimeout(RequestTask<DeleteRecordsRequest> task) {
                        result(false, "DELETE", null);
                    }

                    @Override
                    public void onResponse(RequestTask<DeleteRecordsRequest> task, ApiResponse<Object> response) {
                        if (response.getCode() != 200) {
                            result(false, "DELETE", null);
                            return;
                        }
                        int unread = 0;
                        for (MessageRecord record : selected) {
                            if (record.getReadStatus() != 1) {
                                unread++;
                            }
                            records.remove(record);
                            checked.remove(record.getMessageId());
                            total--;
                        }
                        changed();
                        result(true, "DELETE", unread);
                    }
                });
    }

    /** Marks one message read (here at once, then at the message center). */
    public void markRead(final MessageRecord record) {
        if (record.getReadStatus() == 1) {
            return;
        }
        record.setReadStatus(1);
        changed();
        List<Long> ids = new ArrayList<>();
        ids.add(record.getMessageId());
        new RequestBuilder2<ReadRecordsRequest, Object>().setRequest(new ReadRecordsRequest(ids))
                .execute(new RequestCallback<ReadRecordsRequest, Object>() {
                    @Override
                    public Class<Object> getResponseClass() {
                        return Object.class;
                    }

                    @Override
                    public void onResponse(RequestTask<ReadRecordsRequest> task, ApiResponse<Object> response) {
                        result(response.getCode() == 200, "MARK", 1);
                    }
                });
    }

    private void result(boolean success, String op, Object param) {
        if (listener != null) {
            listener.onOperationResult(success, op, param);
        }
    }
}
