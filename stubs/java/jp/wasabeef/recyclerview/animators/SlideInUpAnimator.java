package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * A stand-in for recyclerview-animators' SlideInUpAnimator, because that library is not served
 * for the support library here. An added item slides up from one item height below its place
 * while it fades in; removals, moves and changes are the default ones.
 */
public class SlideInUpAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        boolean scheduled = super.animateAdd(holder);
        holder.itemView.setTranslationY(holder.itemView.getHeight());
        // Joins the fade-in that DefaultItemAnimator starts on the same view animator.
        holder.itemView.animate().translationY(0);
        return scheduled;
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder item) {
        item.itemView.setTranslationY(0);
    }
}
