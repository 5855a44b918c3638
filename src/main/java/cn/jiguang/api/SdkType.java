/*
 * Lists the four SDK component kinds that other code refers to by name.
 */
package cn.jiguang.api;

public enum SdkType {
    JCORE, JPUSH, JANALYTICS, JSHARE
}
