/*
 * Fills the import screen's list with section headers and file rows built from the static local or
 * cloud file lists on ImportActivity, choosing which lists by ImportActivity.mClickedPosition.
 * putItems rebuilds the flat row list. Binding maps each row back to its file by turning the
 * adapter position into a per-view-type index with positionToTypePosition. In edit mode, rows lose
 * their click handlers and show a remove button instead. Confirming a removal deletes a local file
 * directly on the UI thread, or starts DeleteFileTask for a cloud entry. Either way the entry
 * leaves the ImportActivity list and the row leaves mItems, then the whole list is redrawn.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows are held in mItems in display order. Each non-empty group gets one SectionItem followed by
 * one EntryItem per file, with the WCXF group first and the VCF group second. Entries store only
 * their file type, and the file itself is found again at bind time by index into the matching
 * ImportActivity list.
 */
public class ImportAdapter extends RecyclerView.Adapter<ImportAdapter.ViewHolder> {
    /**
     * Receives both the adapter position and the index among rows of the same view type, so a
     * listener can index a file list without counting header rows itself.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int viewType, int position, int typePosition);
        boolean onItemLongClick(View view, int viewType, int position, int typePosition);
    }

//=============================================================================
// Inner Class
//=============================================================================

    public static class Item {
        /**
         * Either VIEW_TYPE_ENTRY or VIEW_TYPE_SECTION; the subclass constructors set it, and
         * getItemViewType returns it to pick the layout.
         */
        public int mViewType;
    }

    public static class EntryItem extends Item {
        /**
         * FILE_TYPE_WCXF or FILE_TYPE_VCF; decides which ImportActivity list the row indexes and
         * whether the WCXF list size is subtracted from its index.
         */
        public int mFileType;

        public EntryItem(int fileType) {
            mViewType = VIEW_TYPE_ENTRY;
            mFileType = fileType;
        }
    }

    public static class SectionItem extends Item {
        public String mText;

        public SectionItem(String text) {
            mViewType = VIEW_TYPE_SECTION;
            mText = text;
        }
    }

    /**
     * Looks up every view used by either layout. Entry and section rows inflate different layouts,
     * so views a layout lacks come back null from findViewById. Binding reads the title only for
     * section rows and the file name, info and remove button only for entry rows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout mContainer;
        public final FrameLayout mFrameLayoutRemoveButton;
        public final TextView mTextViewFileName;
        public final TextView mTextViewFileInfo;
        public final TextView mTextViewTitle;

        public ViewHolder(View view) {
            super(view);
            mContainer = (FrameLayout) view.findViewById(R.id.frameLayout_Container);
            mFrameLayoutRemoveButton = (FrameLayout) view.findViewById(R.id.frameLayout_RemoveButton);
            mTextViewFileName = (TextView) view.findViewById(R.id.textView_FileName);
            mTextViewFileInfo = (TextView) view.findViewById(R.id.textView_FileSize);
            mTextViewTitle = (TextView) view.findViewById(R.id.textView_Title);
        }
    }

//=============================================================================
// Variables
//=============================================================================

    private static final String TAG = ImportAdapter.class.getSimpleName();
    /**
     * Used for resources, dialogs, toasts and cloud calls; it must be set before putItems runs,
     * which the constructor does.
     */
    private Context mContext;
    private List<Item> mItems = new ArrayList<Item>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Read only at bind time, so after changing it the rows have to be rebound (for example by
     * notifyDataSetChanged) before they switch between clickable and removable.
     */
    public boolean mIsEditMode;

    public static final int FILE_TYPE_WCXF = 0;
    public static final int FILE_TYPE_VCF = 1;

    public static final int VIEW_TYPE_ENTRY = 0;
    public static final int VIEW_TYPE_SECTION = 1;

    //=============================================================================
// Method - public / override
//=============================================================================

    public ImportAdapter(Context context) {
        // Assigned first because putItems reads string resources through mContext.
        mContext = context;
        putItems();
    }

    /**
     * Rebuilds mItems from the ImportActivity lists and redraws, so call it again after those
     * lists change; the binding indexes only hold while the row counts match the list sizes. An
     * mClickedPosition other than 1 to 4 leaves the list empty. Example: two local WCXF files and
     * one VCF file give five rows: a header, two WCXF entries, a header and one VCF entry.
     */
    public void putItems() {
        mItems.clear();
        // 1 is the local source, 2 to 4 are the cloud sources
        switch (ImportActivity.mClickedPosition) {
            case 1:
                if (ImportActivity.mLocalWCXFList != null && ImportActivity.mLocalWCXFList.size() > 0) {
                    mItems.add(new SectionItem(mContext.getResources().getString(R.string.Com_WorldCardExchangeFile)));
                    for (int i = 0; i < ImportActivity.mLocalWCXFList.size(); ++i) {
                        mItems.add(new EntryItem(FILE_TYPE_WCXF));
                    }
                }
                if (ImportActivity.mLocalVCFList != null && ImportActivity.mLocalVCFList.size() > 0) {
                    mItems.add(new SectionItem(mContext.getResources().getString(R.string.Com_VCard)));
                    for (int i = 0; i < ImportActivity.mLocalVCFList.size(); ++i) {
                        mItems.add(new EntryItem(FILE_TYPE_VCF));
                    }
                }
                break;
            case 2:
            case 3:
            case 4:
                if (ImportActivity.mCloudWCXFList != null && ImportActivity.mCloudWCXFList.size() > 0) {
                    mItems.add(new SectionItem(mContext.getResources().getString(R.string.Com_WorldCardExchangeFile)));
                    for (int i = 0; i < ImportActivity.mCloudWCXFList.size(); ++i) {
                        mItems.add(new EntryItem(FILE_TYPE_WCXF));
                    }
                }
                if (ImportActivity.mCloudVCFList != null && ImportActivity.mCloudVCFList.size() > 0) {
                    mItems.add(new SectionItem(mContext.getResources().getString(R.string.Com_VCard)));
                    for (int i = 0; i < ImportActivity.mCloudVCFList.size(); ++i) {
                        mItems.add(new EntryItem(FILE_TYPE_VCF));
                    }
                }
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the rows without notifying the RecyclerView, so a notify or a putItems call has to
     * follow before the list is drawn again.
     */
    public void clearItems() {
        mItems.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = null;
        switch (viewType) {
            case VIEW_TYPE_ENTRY:
                // Inflates with attachToRoot false because the RecyclerView adds the row view
                // itself.
                itemView = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.item_importeditor_entry, viewGroup, false);
                break;
            case VIEW_TYPE_SECTION:
                itemView = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.item_importeditor_section, viewGroup, false);
                break;
        }
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Handlers capture this bind's position. It stays correct because every data change in
        // this adapter ends in notifyDataSetChanged, which rebinds all rows. In edit mode the row
        // itself is not clickable and only the remove button acts.
        if (!mIsEditMode) {
            holder.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, mItems.get(position).mViewType, position, positionToTypePosition(position));
                    }
                }
            });

            holder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mOnItemClickListener != null) {
                        return mOnItemClickListener.onItemLongClick(view, mItems.get(position).mViewType, position, positionToTypePosition(position));
                    }
                    return false;
                }
            });
        } else {
            holder.mContainer.setOnClickListener(null);
            holder.mContainer.setOnLongClickListener(null);
        }

        switch (mItems.get(position).mViewType) {
            case VIEW_TYPE_ENTRY:
                switch (ImportActivity.mClickedPosition) {
                    case 1:
                        File file = null;
                        switch (((EntryItem) mItems.get(position)).mFileType) {
                            case FILE_TYPE_WCXF:
                                // positionToTypePosition counts only entry rows, so headers are
                                // skipped, and the VCF index subtracts the WCXF count. In the
                                // five-row example, position 4 has entry index 2, and 2 − 2
                                // selects VCF file 0.
                                file = ImportActivity.mLocalWCXFList.get(positionToTypePosition(position));
                                break;
                            case FILE_TYPE_VCF:
                                file = ImportActivity.mLocalVCFList.get(positionToTypePosition(position) - ImportActivity.mLocalWCXFList.size());
                                break;
                        }
                        // A row's name, info and remove button are shown only for a readable file.
                        if (file != null && FileUtil.isReadableFile(file)) {
                            if (mIsEditMode) {
                                holder.mFrameLayoutRemoveButton.setVisibility(View.VISIBLE);
                                holder.mFrameLayoutRemoveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        new AlertDialog.Builder(mContext, R.style.WCSF_DialogStyle)
                                                .setMessage(R.string.Tip_AskDeleteFile)
                                                .setCancelable(false)
                                                .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // Recomputed at click time from the captured
                                                        // position, with the same mapping used when the row
                                                        // was bound.
                                                        int typePosition = positionToTypePosition(position);
                                                        File deleteFile = null;
                                                        switch (((EntryItem) mItems.get(position)).mFileType) {
                                                            case FILE_TYPE_WCXF:
                                                                deleteFile = ImportActivity.mLocalWCXFList.get(typePosition);
                                                                break;
                                                            case FILE_TYPE_VCF:
                                                                deleteFile = ImportActivity.mLocalVCFList.get(typePosition - ImportActivity.mLocalWCXFList.size());
                                                                break;
                                                        }
                                                        // The lists and rows change only after the file is
                                                        // removed from storage. A failed delete leaves both
                                                        // untouched and shows the failure toast.
                                                        if (FileUtil.deleteFile(deleteFile)) {
                                                            // Entry indexes below the WCXF count belong to the
                                                            // WCXF list and the rest to the VCF list, matching
                                                            // the order in which putItems adds them.
                                                            if (typePosition < ImportActivity.mLocalWCXFList.size()) {
                                                                ImportActivity.mLocalWCXFList.remove(typePosition);
                                                            } else {
                                                                ImportActivity.mLocalVCFList.remove(typePosition - ImportActivity.mLocalWCXFList.size());
                                                            }
                                                            // Removes only the entry row. Every later row shifts
                                                            // down by one, and the full notify below rebinds
                                                            // them all.
                                                            mItems.remove(position);
                                                            notifyDataSetChanged();

                                                            Toast.makeText(mContext, R.string.Tip_DeleteFileFinished, Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            Toast.makeText(mContext, R.string.Tip_DeleteFileFailed, Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }
                                                }).show();
                                    }
                                });
                            } else {
                                // Hidden explicitly because a recycled holder may still show the
                                // button from an earlier edit-mode bind.
                                holder.mFrameLayoutRemoveButton.setVisibility(View.GONE);
                            }
                            holder.mTextViewFileName.setText(file.getName());
                            switch (((EntryItem) mItems.get(position)).mFileType) {
                                case FILE_TYPE_WCXF:
                                    holder.mTextViewFileInfo.setVisibility(View.VISIBLE);
                                    // WCXF rows show the record count from WCXF_IO for the file's
                                    // absolute path, filled into the Tip_WCXFUnit format string.
                                    holder.mTextViewFileInfo.setText(String.format(mContext.getResources().getString(R.string.Tip_WCXFUnit), WCXF_IO.getWCXFRecordNumber(file.getAbsolutePath())));
                                    break;
                                case FILE_TYPE_VCF:
                                    holder.mTextViewFileInfo.setVisibility(View.GONE);
                                    break;
                            }
                        } else {
                            // A missing or unreadable file leaves the row blank rather than
                            // showing stale text from a recycled holder.
                            holder.mFrameLayoutRemoveButton.setVisibility(View.GONE);
                            holder.mTextViewFileName.setText("");
                            holder.mTextViewFileInfo.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                        // Cloud rows use the same index mapping over mCloudWCXFList and
                        // mCloudVCFList. Unlike local rows there is no readability check, and the
                        // remove button is set up before the entry is checked for null.
                        CloudEntry entry = new CloudEntry();
                        switch (((EntryItem) mItems.get(position)).mFileType) {
                            case FILE_TYPE_WCXF:
                                entry = ImportActivity.mCloudWCXFList.get(positionToTypePosition(position));
                                break;
                            case FILE_TYPE_VCF:
                                entry = ImportActivity.mCloudVCFList.get(positionToTypePosition(position) - ImportActivity.mCloudWCXFList.size());
                                break;
                        }
                        if (mIsEditMode) {
                            holder.mFrameLayoutRemoveButton.setVisibility(View.VISIBLE);
                            holder.mFrameLayoutRemoveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new AlertDialog.Builder(mContext, R.style.WCSF_DialogStyle)
                                            .setMessage(R.string.Tip_AskDeleteFile)
                                            .setCancelable(false)
                                            .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // The delete starts only with a network connection.
                                                    // The task receives the captured adapter position
                                                    // and resolves the entry from it in the background.
                                                    if (NetworkUtil.isConnected(mContext)) {
                                                        new DeleteFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
                                                    } else {
                                                        Toast.makeText(mContext, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            })
                                            .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            }).show();
                                }
                            });
                        } else {
                            holder.mFrameLayoutRemoveButton.setVisibility(View.GONE);
                        }
                        if (entry != null) {
                            holder.mTextViewFileName.setText(entry.mName);
                            switch (((EntryItem) mItems.get(position)).mFileType) {
                                case FILE_TYPE_WCXF:
                                    holder.mTextViewFileInfo.setVisibility(View.VISIBLE);
                                    // Cloud WCXF rows show the stored file size, formatted by
                                    // FileManager, instead of a record count.
                                    holder.mTextViewFileInfo.setText(FileManager.getFileSizeString(entry.mFileSize.longValue()));
                                    break;
                                case FILE_TYPE_VCF:
                                    holder.mTextViewFileInfo.setVisibility(View.GONE);
                                    break;
                            }
                        }
                        break;
                }
                break;
            case VIEW_TYPE_SECTION:
                holder.mTextViewTitle.setText(((SectionItem) mItems.get(position)).mText);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).mViewType;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Returns the zero-based index of the row among rows of the same view type at or before it,
     * scanning from the start, so the cost grows with the position. Example: for rows [section,
     * entry, entry, section, entry], position 2 gives 1, position 3 gives 1 (the second section)
     * and position 4 gives 2.
     */
    public int positionToTypePosition(int position) {
        int viewType = mItems.get(position).mViewType;
        int index = -1;
        for (int i = 0; i <= position; ++i) {
            if (viewType == mItems.get(i).mViewType) {
                index++;
            }
        }
        return index;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    //=============================================================================
// AsyncTask
//=============================================================================

    public class DeleteFileTask extends AsyncTask<Integer, Integer, Boolean> {

        /**
         * onPreExecute shows a blocking spinner, doInBackground deletes the entry and waits for
         * the cloud callback, and onPostExecute then updates the lists and rows on the UI thread.
         * The callback writes mIsSuccessful and mIsDeleted, and they are read after the wait loop
         * ends.
         */
        ProgressDialog mProgressDialog = null;
        boolean mIsSuccessful = true;
        /**
         * volatile because the cloud callback can clear it from another thread while
         * doInBackground polls it.
         */
        volatile boolean mIsDeletingFile = false;
        boolean mIsDeleted = false;
        int mPosition;
        int mTypePosition;

        @Override
        protected Boolean doInBackground(final Integer... integers) {
            final int position = integers[0];
            // Taken before the delete, so onPostExecute removes the index that matched the row when
            // the task started.
            mPosition = position;
            mTypePosition = positionToTypePosition(position);
            CloudEntry deleteFile = new CloudEntry();
            switch (((EntryItem) mItems.get(position)).mFileType) {
                case FILE_TYPE_WCXF:
                    deleteFile = ImportActivity.mCloudWCXFList.get(positionToTypePosition(position));
                    break;
                case FILE_TYPE_VCF:
                    deleteFile = ImportActivity.mCloudVCFList.get(positionToTypePosition(position) - ImportActivity.mCloudWCXFList.size());
                    break;
            }

            // Without a logged-in session the task reports failure without calling the cloud.
            if (CloudStorageManager.getInstance().isLoggedIn(mContext)) {
                // The flag is set before the call and cleared if deleteFile returns false. The
                // callback clears it when the result arrives.
                mIsDeletingFile = true;
                if (!CloudStorageManager.getInstance()
                        .deleteFile(mContext, deleteFile, 0, new CloudListener() {
                            @Override
                            public void onProgress(int requestType, long now, long total) {
                            }

                            @Override
                            public void onReturn(int requestType, int resultCode, String msg, Object result) {
                                if (resultCode == 0) {
                                    // The data is changed in onPostExecute, on the UI thread.
                                    mIsDeleted = true;
                                } else {
                                    mIsSuccessful = false;
                                }
                                mIsDeletingFile = false;
                            }
                        })) {
                    mIsDeletingFile = false;
                }

                // wait until the cloud callback has reported the result
                while (mIsDeletingFile == true) {
                    try {
                        // Polls every 100 ms. An interrupt is only printed and polling continues,
                        // so the loop ends only when the flag is cleared.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                mIsSuccessful = false;
            }
            return mIsSuccessful;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable and ignores outside touches, so the list cannot be used while the
            // delete is in flight.
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mContext.getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            if (result) {
                if (mIsDeleted) {
                    // Uses the same WCXF-then-VCF split as the local delete, with the type index
                    // taken before the request.
                    if (mTypePosition < ImportActivity.mCloudWCXFList.size()) {
                        ImportActivity.mCloudWCXFList.remove(mTypePosition);
                    } else {
                        ImportActivity.mCloudVCFList.remove(mTypePosition - ImportActivity.mCloudWCXFList.size());
                    }
                    mItems.remove(mPosition);
                }
                // Needed because the removal shifts every later row and every captured position.
                notifyDataSetChanged();
                Toast.makeText(mContext, R.string.Tip_DeleteFileFinished, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.Tip_DeleteFileFailed, Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }
    }
}
