package com.zennetra.picamera.mine;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.Notice;
import com.zennetra.picamera.params.NoticeQuery;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The share notices of the account (devices friends shared with it, and its shares' answers),
 * with accept and refuse for the waiting ones.
 */
public class NoticeActivity extends BaseActivity {

    /** One page of share notices. */
    public static class NoticePage {
        private List<Notice> records;
    }

    private RecyclerView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_share);
        getData();
    }

    @Override
    protected void initUI() {
        listView = findViewById(R.id.view_list);
        listView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    @Override
    protected void getData() {
        NoticeQuery query = new NoticeQuery();
        query.setPage(1);
        query.setPageSize(200);
        query.setType("BATCH");
        new RequestBuilder2<NoticeQuery, NoticePage>().setRequest(query).execute(new RequestCallback<NoticeQuery, NoticePage>() {
            @Override
            public Class<NoticePage> getResponseClass() {
                return NoticePage.class;
            }

            @Override
            public void onFailed(RequestTask<NoticeQuery> task, Exception e) {
                ToastUtil.show(getString(R.string.phone_no_network));
            }

            @Override
            public void onResponse(RequestTask<NoticeQuery> task, ApiResponse<NoticePage> response) {
                List<Notice> notices = response.getCode() == 200 && response.getData() != null
                        && response.getData().records != null ? response.getData().records : new ArrayList<>();
                listView.setAdapter(new NoticeAdapter(notices));
            }
        });
    }
}
