/*
 * Holds a line-crossing detection region as JCPSerializedName fields: two line endpoints (x0,y0)
 * and (x1,y1), two more rectangle points (dx0,dy0) and (dx1,dy1), and enable, level, thresh,
 * indoor, blink and a time strategy. Points go in and out as a list of four Point objects in that
 * order, through setPoints and getPoints. Both of these recompute the unserialized mode with
 * RectCodec.orientation. setMode rearranges the last two points for a target mode and writes them
 * back through setPoints. So after a change, mode ends up as the orientation computed from the
 * stored coordinates, not as the argument.
 */
package com.zennetra.picamera.alarm;

import android.graphics.Point;

import androidx.annotation.NonNull;

import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.bean.response.detect.VgLineDetectConfig;

import foundation.data.app.alarm.model.RectPoints;
import foundation.data.app.alarm.util.RectCodec;

import java.util.ArrayList;
import java.util.List;

public class DetectRegionConfig {
    @JCPSerializedName("x0")
    private int x0;
    @JCPSerializedName("y0")
    private int y0;
    @JCPSerializedName("x1")
    private int x1;
    @JCPSerializedName("y1")
    private int y1;
    @JCPSerializedName("dx0")
    private int dx0;
    @JCPSerializedName("dy0")
    private int dy0;
    @JCPSerializedName("dx1")
    private int dx1;
    @JCPSerializedName("dy1")
    private int dy1;
    @JCPSerializedName("enable")
    private int enable;
    @JCPSerializedName("timestrategy")
    private String timeStrategy;
    @JCPSerializedName("level")
    private int level;
    @JCPSerializedName("indoor")
    private int indoor;
    @JCPSerializedName("blink")
    private int blink;

    /**
     * Not serialized (IgnoreJsonORM). It is derived from the four points by setPoints and
     * getPoints, and the response constructor leaves it at 0.
     */
    @IgnoreJsonORM
    private int mode;

    /**
     * Derived from level only in the response constructor; on every other path it is set directly
     * through setThresh.
     */
    @JCPSerializedName("thresh")
    private int thresh;



    public DetectRegionConfig() {
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public void setX0(int x0) {
        this.x0 = x0;
    }

    public void setX1(int x1) {
        this.x1 = x1;
    }

    public void setY0(int y0) {
        this.y0 = y0;
    }

    public void setY1(int y1) {
        this.y1 = y1;
    }

    /**
     * A null list or one with fewer than four points clears all eight coordinates and mode to 0.
     * Points after index 3 are ignored.
     */
    public void setPoints(@NonNull List<Point> points){
        if(points == null || points.size() < 4){
            x0 = 0;
            y0 = 0;
            x1 = 0;
            y1 = 0;
            dx0 = 0;
            dy0 = 0;
            dx1 = 0;
            dy1 = 0;
            mode = 0;
        } else {
            //线的结构，0 -> 初始点， 1 -> 结束点， 2， 3为矩形连线
            x0 = points.get(0).x;
            y0 = points.get(0).y;
            x1 = points.get(1).x;
            y1 = points.get(1).y;
            dx0 = points.get(2).x;
            dy0 = points.get(2).y;
            dx1 = points.get(3).x;
            dy1 = points.get(3).y;
            // Stores orientation's result exactly as returned, including -1, whereas getPoints
            // turns -1 into 0.
            mode = RectCodec.orientation(points.get(0), points.get(1), points.get(2), points.get(3));
        }
    }

    public void setBlink(int blink) {
        this.blink = blink;
    }

    /**
     * A null source leaves every field at its default. Mode is not computed here, so it stays 0
     * until getPoints or setPoints runs.
     */
    public DetectRegionConfig(VgLineDetectConfig lineDetectConfig) {
        if(lineDetectConfig!=null){
            this.enable = lineDetectConfig.getEnable();
            this.indoor = lineDetectConfig.getIndoor();
            this.timeStrategy = lineDetectConfig.getTimeStrategy();
            this.level = lineDetectConfig.getLevel();
            this.blink = lineDetectConfig.getBlink();
            this.x0 = lineDetectConfig.getX0();
            this.y0 = lineDetectConfig.getY0();
            this.x1 = lineDetectConfig.getX1();
            this.y1 = lineDetectConfig.getY1();
            this.dx0 = lineDetectConfig.getDx0();
            this.dy0 = lineDetectConfig.getDy0();
            this.dx1 = lineDetectConfig.getDx1();
            this.dy1 = lineDetectConfig.getDy1();
            // Maps level to thresh: 1 gives 1, 2 gives 50, 3 gives 100, and any other level gives
            // 0. The switch reads the level copied just above.
            switch (level) {
                case 1:
                    thresh = 1;
                    break;
                case 2:
                    thresh = 50;
                    break;
                case 3:
                    thresh = 100;
                    break;
                default:
                    thresh = 0;
                    break;

            }
        }
    }

    public int getBlink() {
        return blink;
    }

    public int getMode() {
        return mode;
    }

    public int getDx0() {
        return dx0;
    }

    public int getDx1() {
        return dx1;
    }

    public int getDy0() {
        return dy0;
    }

    public int getDy1() {
        return dy1;
    }

    public int getEnable() {
        return enable;
    }

    public int getIndoor() {
        return indoor;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Builds new Point objects on every call, so edits to the returned list reach this object only
     * through setPoints. It also overwrites mode as a side effect.
     */
    public List<Point> getPoints(){
        List<Point> points = new ArrayList<>();
        Point leftBottomPoint = new Point(getX0(), getY0());
        Point rightTopPoint = new Point(getX1(), getY1());
        Point rightBottomPoint = new Point(getDx0(), getDy0());
        Point leftTopPoint = new Point(getDx1(), getDy1());
        points.add(leftBottomPoint);
        points.add(rightTopPoint);
        points.add(rightBottomPoint);
        points.add(leftTopPoint);
        // When both line endpoints are at the origin the region counts as unset, and mode becomes
        // 0 without a call to orientation.
        if(leftBottomPoint.x == 0 && leftBottomPoint.y == 0 && rightTopPoint.x == 0 && rightTopPoint.y == 0){
            mode = 0;
            return points;
        }
        mode = RectCodec.orientation(leftBottomPoint,rightTopPoint,rightBottomPoint,leftTopPoint);
        if(mode == -1){
            mode = 0;
        }
        return points;
    }

    /**
     * Does nothing when the target equals the current mode.
     */
    public void setMode(int mode) {
        int oldMode = this.mode;
        if (oldMode == mode) {
            return;
        }
        this.mode = mode;
        //按目标模式重新排列矩形的后两个点
        List<Point> pList = getPoints();
        int y = 0;
        switch (mode) {
            case 0:
            case 1:
                // When switching to mode 0 or 1 from any mode other than 2, points 2 and 3 swap
                // places, e.g. (10,20),(30,40) become (30,40),(10,20).
                if (oldMode != 2) {
                    int x = pList.get(3).x;
                    y = pList.get(3).y;
                    pList.get(3).x = pList.get(2).x;
                    pList.get(3).y = pList.get(2).y;
                    pList.get(2).x = x;
                    pList.get(2).y = y;
                } else {
                    // When coming from mode 2, new rectangle points are generated from the two
                    // line endpoints with the fixed arguments 1920 and 1080. They are then ordered
                    // so that their orientation matches the target mode.
                    RectPoints rectPoints = RectCodec.fitRect(pList.get(0), pList.get(1), 1920, 1080);
                    int orient = RectCodec.orientation(pList.get(0), pList.get(1), rectPoints.first(), rectPoints.second());
                    if(orient == mode){
                        //方向与目标模式一致时，第一个点放到下标2的位置
                        pList.get(2).x = rectPoints.first().x;
                        pList.get(2).y = rectPoints.first().y;
                        pList.get(3).x = rectPoints.second().x;
                        pList.get(3).y = rectPoints.second().y;
                    } else {
                        pList.get(3).x = rectPoints.first().x;
                        pList.get(3).y = rectPoints.first().y;
                        pList.get(2).x = rectPoints.second().x;
                        pList.get(2).y = rectPoints.second().y;
                    }
                }
                break;
            default:
                {
                    // For any other target mode, point 3 is overwritten with point 2's
                    // coordinates.
                    pList.get(3).x = pList.get(2).x;
                    y = pList.get(2).y;
                    pList.get(3).y = y;
                }
                break;
        }
        // Writes the rearranged points back, and setPoints recomputes mode from them.
        setPoints(pList);
    }

    public int getThresh() {
        return thresh;
    }

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public int getX0() {
        return x0;
    }

    public int getX1() {
        return x1;
    }

    public int getY0() {
        return y0;
    }

    public int getY1() {
        return y1;
    }

    public void setDx0(int dx0) {
        this.dx0 = dx0;
    }

    public void setDx1(int dx1) {
        this.dx1 = dx1;
    }

    public void setDy0(int dy0) {
        this.dy0 = dy0;
    }

    public void setDy1(int dy1) {
        this.dy1 = dy1;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setIndoor(int indoor) {
        this.indoor = indoor;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setThresh(int thresh) {
        this.thresh = thresh;
    }
}
