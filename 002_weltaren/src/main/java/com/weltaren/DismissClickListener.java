/*
 * Dialog button listener that closes the dialog, whichever button index was pressed.
 */
package com.weltaren;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
        }
    }
