package app.callbacks;

public interface IndexListener {
    void onIndexAdded(int index);

    void onIndexRemoved(int index);
}
