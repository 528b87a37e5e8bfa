/*
 * Shows SharePoint documents as list rows and reports taps back through a Handler instead of
 * handling them itself. getView reuses a row view when the list passes one in, and keeps a
 * SharedDocumentListViewCache in the row's tag that holds the row's child views and the position
 * it last showed. A tap on the row sends message what 1 with the document, and a tap on the email
 * icon sends what 2, both to the handler given at construction. Rows alternate two backgrounds by
 * position and are hidden when the document has no title.
 */
package com.norlanex.mobile.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.norlanex.mobile.android.R;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.util.FileUtil;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.SharePointDocument;

import java.util.List;

    public class SharedDocumentListAdapter extends ArrayAdapter<SharePointDocument> {

        private List<SharePointDocument> data;
        private Session session;
        private Handler listClickHandler;

        /**
         * The list goes to the superclass and is also kept here. The session is read on every
         * getCount call, so it must be set whenever data is non-null.
         */
        public SharedDocumentListAdapter(final Context context, final List<SharePointDocument> data, final Session session, Handler listClickHandler) {
            super(context, 0, data);
            this.data = data;
            this.session = session;
            this.listClickHandler = listClickHandler;
        }

        @Override
        public int getCount() {
            // Null data gives 0. Otherwise, when the session has a current library, the count is
            // the size of that library's document list rather than of data. getItem indexes data,
            // so data must hold at least that many entries.
            return (data == null) ? 0 : ( (session.getCurrentSharePointLibary() == null) ? data.size() : session.getCurrentSharePointLibary().getDocuments().size());
        }

        @Override
        public SharePointDocument getItem(final int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // The cast means the adapter must be built with an Activity context, because its
            // layout inflater creates new rows.
            final Activity source = (Activity) getContext();
            View rowView = convertView;
            SharedDocumentListViewCache viewCache = null;
            if (rowView == null) {
                // inflate the layout & cache it's component(s)
                rowView = source.getLayoutInflater().inflate(R.layout.shareddoc_list_row, null);
                viewCache = new SharedDocumentListViewCache(rowView);
                rowView.setTag(viewCache);

            } else {
                viewCache = (SharedDocumentListViewCache) rowView.getTag();
            }
            // The position is stored on every bind because a recycled row's cache still holds the
            // position it showed before. Both click listeners read it at tap time.
            viewCache.setPosition(position);

            // The listener reads the position from the tapped view's tag, so the message carries
            // the document the row shows now. For example, a row recycled from position 3 to
            // position 10 sends item 10.
            rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SharedDocumentListViewCache vc = (SharedDocumentListViewCache) v.getTag();

                    Message msg = listClickHandler.obtainMessage(1, getItem(vc.getPosition()));
                    listClickHandler.sendMessage(msg);
                }
            });

            // set-up row background(s)
            if ((position % 2) == 0)
                rowView.setBackgroundResource(R.drawable.list_row_1);
            else
                rowView.setBackgroundResource(R.drawable.list_row_2);

            // fill data, check & format as needed
            final String spDocName = getItem(position).getFileTitle();
            // A null or unset title collapses the row with GONE, but getCount still counts it, so
            // it keeps its position slot. The other branch sets a recycled row back to VISIBLE.
            if (spDocName == null || !StringUtil.isSet(spDocName)) {
                rowView.setVisibility(View.GONE);
            } else {
                rowView.setVisibility(View.VISIBLE);
            }
            viewCache.getFileNameLabel().setText(spDocName);

            if (StringUtil.isSet(spDocName)) {
                viewCache.getFileIcon().setVisibility(View.VISIBLE);
                String fileType = getItem(position).getFileType();
                int imgResource = FileUtil.findImageResourceByFileType(fileType);
                viewCache.getFileIcon().setImageResource(imgResource);
            } else {
                viewCache.getFileIcon().setVisibility(View.GONE);
            }

            // hide email for lists and folders
            String fileType = getItem(position).getFileType();
            // Rows whose type is list or folder get no email icon; every other type shows it.
            if (fileType.equals("list") || fileType.equals("folder"))
                viewCache.getEmailIcon().setVisibility(View.GONE);
            else
                viewCache.getEmailIcon().setVisibility(View.VISIBLE);

            viewCache.getEmailIcon().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SharedDocumentListViewCache vc = (SharedDocumentListViewCache) v.getTag();
                    Message msg = listClickHandler.obtainMessage(2, getItem(vc.getPosition()));
                    listClickHandler.sendMessage(msg);
                }
            });
            // The email icon's listener reads the position from this tag, so without it the
            // listener's cast would find no cache.
            viewCache.getEmailIcon().setTag(viewCache);
            return rowView;
        }
    }
