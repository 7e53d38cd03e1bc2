/*
 * Lets the user pick a WCXF or VCF file to import from one list backed by ImportActivity's shared
 * adapter, then opens ImportCategoryFragment for that file. Local picks pass the file path
 * straight through. Cloud picks first run DownloadFileTask, which finds the folder and downloads
 * the entry into a temp file. It waits on two volatile flags that the cloud listeners clear, and
 * its result, with mIsNotFound and mIsWCXF, decides in onPostExecute whether to open the category
 * screen or delete the temp file and show a toast. The edit button stacks ImportEditorFragment
 * over this screen, and both screens share the same adapter.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

public class ImportSelectorFragment extends Fragment {
	private static final String TAG = "ImportSelectorFragment";
	private Activity mActivity;
	private RecyclerView mRecyclerViewCardList;

	/**
	 * Instantiates a new instance.
	 *
	 * @return the instance
	 */

	public static synchronized ImportSelectorFragment newInstance(){
		ImportSelectorFragment importFragment = new ImportSelectorFragment();

		return importFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView (LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_importselector, container, false);

		FrameLayout frameLayoutBackButton = (FrameLayout) rootView.findViewById(R.id.frameLayout_BackButton);
		frameLayoutBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().beginTransaction().remove(ImportSelectorFragment.this).commit();
			}
		});

		// Uses add rather than replace, so this fragment and its list stay in place under the
		// editor.
		FrameLayout frameLayoutEditButton = (FrameLayout) rootView.findViewById(R.id.frameLayout_EditButton);
		frameLayoutEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().beginTransaction().
				add(R.id.frameLayout_ImportFragment, ImportEditorFragment.newInstance()).
				addToBackStack(null).
				commit();
			}
		});

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);

		mRecyclerViewCardList = (RecyclerView) rootView.findViewById(R.id.recyclerView_FieldList);
		mRecyclerViewCardList.setLayoutManager(linearLayoutManager);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Resets the flag in case the shared adapter was last left in edit mode.
		ImportActivity.mImportAdapter.mIsEditMode = false;
		mRecyclerViewCardList.scrollToPosition(0);
		mRecyclerViewCardList.setAdapter(ImportActivity.mImportAdapter);
		// Replaces any click listener on the shared adapter; only section 0 clicks are handled,
		// and long clicks are not consumed.
		ImportActivity.mImportAdapter.setOnItemClickListener(new ImportAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int Section, int Row, int position) {
				if (Section == 0) {
					// The action depends on ImportActivity.mClickedPosition: 1 uses local files,
					// while 2, 3 and 4 go through the cloud download; any other value does
					// nothing.
					switch (ImportActivity.mClickedPosition) {
						case 1:
							boolean isWCXF = true;
							String filePath;

							// The list shows all WCXF files first, then the VCF files, so the
							// position is split across both lists: with 3 WCXF files, position 4
							// maps to VCF index 1.
							if (position < ImportActivity.mLocalWCXFList.size()) {
								filePath = ImportActivity.mLocalWCXFList.get(position).getAbsolutePath();
							}
							else {
								filePath = ImportActivity.mLocalVCFList.get(position - ImportActivity.mLocalWCXFList.size()).getAbsolutePath();
								isWCXF = false;
							}

							// The first argument is 1 for WCXF and 0 for VCF, and the last
							// argument is false for a local file, where the cloud path passes
							// true.
							getActivity().getSupportFragmentManager().beginTransaction().
							add(R.id.frameLayout_ImportFragment, ImportCategoryFragment.newInstance(isWCXF ? 1 : 0, filePath, false)).
							addToBackStack(null).
							commit();

							break;
						case 2:
						case 3:
						case 4:
							// The task starts only when a network connection is available;
							// otherwise a toast is shown and nothing is queued.
							if (NetworkUtil.isConnected(mActivity)) {
								DownloadFileTask downloadFileTask = new DownloadFileTask();
								downloadFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
							}
							else {
								Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
							}
							break;
					}
				}
			}

			@Override
			public boolean onItemLongClick(View view, int Section, int Row, int position) {
				return false;
			}
		});
	}

	@Override
	public void onDestroyView() {
		mRecyclerViewCardList.setAdapter(null);
		super.onDestroyView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * True only while the host activity is not finishing and this fragment is added, not being
	 * removed and not detached; every UI step after the background work is guarded by this check.
	 */
	private boolean isFragmentAlive() {
		if (mActivity == null || mActivity.isFinishing() ||
				!this.isAdded() || this.isRemoving() || this.isDetached()) {
			return false;
		}
		return true;
	}

	/**
	 * Runs with the list position as its only parameter and returns whether the folder lookup and
	 * download both succeeded.
	 */
	public class DownloadFileTask extends AsyncTask<Integer, Integer, Boolean> {
		ProgressDialog mProgressDialog = null;
		boolean mIsWCXF;
		boolean mIsSuccessful = true;
		boolean mIsNotFound = false;
		/**
		 * These two flags are written by the cloud listeners and polled by doInBackground, and
		 * volatile makes each write visible to the polling thread.
		 */
		volatile boolean mIsGettingFolder = false;
		volatile boolean mIsDownloadingFiles = false;

		@Override
		protected Boolean doInBackground(final Integer... params) {
			String dataExchangePath;

			// With service provider 4 the folder is looked up from an empty parent path; any other
			// provider uses "WorldCard".
			if (CloudStorageManager.getServiceProvider() == 4)
				dataExchangePath = "";
			else
				dataExchangePath = "WorldCard";

			// When the user is not logged in, nothing is requested and the task reports failure.
			if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
				mIsGettingFolder = true;
				if (!CloudStorageManager.getInstance().getFolder(mActivity, dataExchangePath, "data_exchange",
						0, new CloudListener() {
							@Override
							public void onReturn(int taskId, int ret, String errorMessage, Object object) {
								if (ret == 0) {
									if (object != null) {
										CloudEntry fileEntry;
										// Uses the same WCXF-then-VCF position split as the local
										// list, applied here to the cloud lists.
										mIsWCXF = params[0] < ImportActivity.mCloudWCXFList.size();

										if (mIsWCXF)
											fileEntry = ImportActivity.mCloudWCXFList.get(params[0]);
										else
											fileEntry = ImportActivity.mCloudVCFList.get(params[0] - ImportActivity.mCloudWCXFList.size());

										mIsDownloadingFiles = true;
										// The temp file name depends only on the type, so each
										// download overwrites the previous one; onPostExecute
										// rebuilds the same path.
										if (!CloudStorageManager.getInstance().downloadFile(mActivity,
												FileManager.TEMP_PATH + "cloud_download" + (mIsWCXF? ".wcxf" : ".vcf"), fileEntry, 0, new CloudListener() {
													@Override
													public void onProgress(int taskId, long progress, long range) {
														// Converts the byte counts to a percentage, so 512
														// of 2048 shows 25.
														mProgressDialog.setProgress((int) (progress * 100.0 / (double) range));
													}

													@Override
													public void onReturn(int taskId, int ret, String errorMessage, Object object) {
														if (ret != 0)
															mIsSuccessful = false;

														mIsDownloadingFiles = false;
													}
												})) {
											// If downloadFile declines to start, the flag is
											// cleared here, because its listener will not do it
											// and the wait loop would otherwise never end.
											mIsDownloadingFiles = false;
										}
									}
									else {
										// A successful lookup that returns no folder is not
										// counted as a failure; onPostExecute handles it with its
										// own toast.
										mIsNotFound = true;
									}
								} else {
									mIsSuccessful = false;
								}

								mIsGettingFolder = false;
							}

							@Override
							public void onProgress(int taskId, long progress, long range) {

							}
						})) {
					// Same reason as above: a getFolder call that does not start leaves nothing to
					// clear the flag.
					mIsGettingFolder = false;
				}

				// Blocks the worker thread until the folder lookup and any nested download have
				// reported back; the download flag is raised before the lookup flag is cleared, so
				// the loop cannot exit between the two steps.
				while (mIsGettingFolder || mIsDownloadingFiles) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			else {
				mIsSuccessful = false;
			}

			return mIsSuccessful;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is created only while the fragment is alive, so mProgressDialog can stay
			// null for the whole task.
			if(isFragmentAlive()){
				mProgressDialog = new ProgressDialog(mActivity);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setProgressNumberFormat("");
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				mProgressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean isSuccessful) {
			if(mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
				mProgressDialog.dismiss();
			}

			// Rebuilds the same temp path used by the download so it can be handed on or deleted.
			String filePath = FileManager.TEMP_PATH + "cloud_download" + (mIsWCXF? ".wcxf" : ".vcf");

			if (isSuccessful) {
				// For a missing folder the temp file is deleted and a not-found toast is shown,
				// even though the task reported success.
				if (mIsNotFound) {
					FileUtil.deleteFile(filePath);
					Toast.makeText(mActivity, R.string.Tip_FileNotFound, Toast.LENGTH_SHORT).show();
				}
				else if (isFragmentAlive()) {
					// commitAllowingStateLoss lets the transaction go through even if the activity
					// state was already saved while the download ran.
					getActivity().getSupportFragmentManager().beginTransaction().
					add(R.id.frameLayout_ImportFragment, ImportCategoryFragment.newInstance(mIsWCXF ? 1 : 0, filePath, true)).
					addToBackStack(null).
					commitAllowingStateLoss();
				}
			} else {
				// On any failure the partial or stale temp file is deleted before the
				// import-failed toast is shown.
				FileUtil.deleteFile(filePath);
				Toast.makeText(mActivity, R.string.Tip_ImportFailed, Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(isSuccessful);
		}
	}
}
