/*
 * Holds one shared-document row's child views, each found by id on first access and kept
 * afterwards, plus the position the row currently shows. The adapter stores it as the row's tag
 * and updates the position on each bind.
 */
package com.norlanex.mobile.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlanex.mobile.android.R;

    public class SharedDocumentListViewCache {
        private View rowView;
        private TextView fileNameLabel;
        private ImageView fileIcon;
        private ImageView emailIcon;
        /**
         * The position last bound to the row; the click listeners read it to pick the document to
         * send.
         */
        private int position;

        public SharedDocumentListViewCache(View rowView) {
            this.rowView = rowView;
        }

        public TextView getFileNameLabel() {
            // The lookup is lazy, so the row must already be inflated with this id when the getter
            // is first called.
            if (fileNameLabel == null) {
                fileNameLabel = (TextView) rowView.findViewById(R.id.spdocNameValue);
            }
            return fileNameLabel;
        }

        public ImageView getFileIcon() {
            if (fileIcon == null) {
                fileIcon = (ImageView) rowView.findViewById(R.id.spdocIcon);
            }
            return fileIcon;
        }

        public ImageView getEmailIcon()         {
            if (emailIcon == null) {
                emailIcon = (ImageView) rowView
                        .findViewById(R.id.emailIcon);
            }
            return emailIcon;
        }

        public void setPosition(int position) {
            this.position = position;
        }
        public int getPosition() {
            return this.position;
        }

    }
