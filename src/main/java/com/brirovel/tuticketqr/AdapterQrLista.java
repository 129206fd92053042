/*
 * Shows a list of strings in a RecyclerView, one item_qr_en_base row per string with the text in
 * its TextView. The adapter registers itself as the click listener of every row it inflates and
 * passes each click on to the one listener set through setOnClickListener, so that listener must
 * work out the clicked row from the view it receives.
 */
package com.brirovel.tuticketqr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AdapterQrLista extends RecyclerView.Adapter<AdapterQrLista.ViewHolderItem> implements View.OnClickListener
{
    /**
     * Kept by reference from the constructor, so the caller and this adapter share one list and
     * changes by either show up at the next bind.
     */
    ArrayList <String> alItems;

    private View.OnClickListener listener;

    public AdapterQrLista(ArrayList<String> alItems)
    {
        this.alItems=alItems;
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_qr_en_base,viewGroup,false);
        view.setOnClickListener(this);

        return new ViewHolderItem(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderItem viewHolderItem, int i)
    {
        viewHolderItem.tvItemTitulo.setText(alItems.get(i));
    }

    @Override
    public int getItemCount()
    {
        return alItems.size();
    }

    public void setOnClickListener(View.OnClickListener listener)
    {
        this.listener=listener;
    }

    @Override
    public void onClick(View view)
    {
        // Clicks that arrive before a listener is set are dropped.
        if (listener!=null)
        {
            listener.onClick(view);
        }
    }

    public class ViewHolderItem extends RecyclerView.ViewHolder
    {
        TextView tvItemTitulo;

        public ViewHolderItem(View itemView) {
            super(itemView);

            tvItemTitulo = itemView.findViewById(R.id.tv_item_qr_en_base);
        }
    }
}
