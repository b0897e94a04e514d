/*
 * Keeps DiskInfo objects keyed by index string, plus a SparseArray from order number to index
 * string. getDiskInfoByOrder joins the two: order to index, then index to DiskInfo. The order map
 * is filled by parseDiskConfig or putOrderIndex, the DiskInfo map by putDiskInfo, and count by
 * parsing or setCount. Only putDiskInfo is synchronized.
 */
package com.zennetra.picamera.config.sub;

import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;

import com.sky.clientcommon.Logger;

import java.util.Map;
import java.util.Objects;

public class DiskManager {
    private static final String TAG = "DiskManager";
    private Map<String, DiskInfo> diskInfoMap;
    private SparseArray<String> orderIndexMap;
    private int count;

    public DiskManager(){
        diskInfoMap = new ArrayMap<>();
        orderIndexMap = new SparseArray<>();
    }

    public synchronized void putDiskInfo(String index,DiskInfo diskInfo){
        diskInfoMap.put(index,diskInfo);
    }

    public void putOrderIndex(int order, String index) {
        orderIndexMap.put(order,index);
    }

    public int getCount() {
        return count;
    }

    public DiskInfo getDiskInfo(String index){
        return diskInfoMap.get(index);
    }

    /**
     * Returns null when the order has no index, and also when the index has no DiskInfo stored.
     */
    public DiskInfo getDiskInfoByOrder(int order){
        String index = orderIndexMap.get(order);
        if(index!=null)
            return diskInfoMap.get(index);
        else
            return null;
    }

    /**
     * Logs the whole order map before the lookup and returns null for an unknown order.
     */
    public String getIndexByOrder(int order) {
        Log.d(TAG, "getIndexByOrder: "+ orderIndexMap);
        return orderIndexMap.get(order);
    }

    /**
     * Scans the order map linearly and returns the first order whose index matches; Objects.equals
     * allows a null index. Returns -1 when nothing matches.
     */
    public int getOrderByIndex(String index){
        for (int i = 0; i < orderIndexMap.size(); i++) {
            if (Objects.equals(orderIndexMap.valueAt(i), index)) {
                return orderIndexMap.keyAt(i);
            }
        }
        return -1;
    }

    // Parses entries of the form "disk_count=N;disk_index_<order>=<index>;..."
    public void parseDiskConfig(String configText){
        // Entries are split on ";" and each entry at its first "="; an entry without "=" is logged
        // and skipped. Order matters: a disk_index entry is kept only when its number is no
        // greater than the count at that moment. So in
        // "disk_count=2;disk_index_1=sd0;disk_index_3=x", only 1 maps to sd0. A non-numeric count
        // or order makes Integer.parseInt throw, which stops the parse.
        if (configText == null) return;
        String[] configs = configText.split(";");
        for (String config : configs) {
            int position = config.indexOf("=");
            if (position == -1){
                Logger.log(TAG,config+" is not correct string");
                continue;
            }
            String key = config.substring(0, position);
            String value = config.substring(position+1) ;
            if (key.startsWith("disk_count")){
                this.count = Integer.parseInt(value);
            }else if (key.startsWith("disk_index_")) {
                int order;
                // 11 is the length of "disk_index_", so the substring is the order number that
                // follows it.
                if ((order = Integer.parseInt(key.substring(11))) <= count){
                    orderIndexMap.put(order,value);
                }
            }
        }
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "DiskManager{" +
                "diskInfoIndexMap=" + diskInfoMap +
                ", orderIndexMap=" + orderIndexMap +
                ", count=" + count +
                '}';
    }
}
