package cn.jiguang.analytics.page.session;

// A page and how long it was shown, in seconds
final class PageRecord {
    final String page;
    final long duration;

    PageRecord(String page, long duration) {
        this.page = page;
        this.duration = duration;
    }
}
