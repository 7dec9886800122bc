package app.callbacks;

public interface PairCallback {
    void onPair(String pair, String key);
}
