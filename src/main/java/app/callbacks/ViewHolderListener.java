package app.callbacks;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderListener {
    void onViewHolder(RecyclerView.ViewHolder holder);
}
