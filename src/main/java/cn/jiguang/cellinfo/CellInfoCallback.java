package cn.jiguang.cellinfo;

// Told when CellInfoCollector has its result
public interface CellInfoCallback {
    void onComplete();
}
