/*
 * Shows a navigable list of shared documents, starting from a serialized listing passed in the
 * intent. Tapping a list or folder fetches its child listing through WebGatewayService and pushes
 * the current listing and document onto two stacks, which the back button pops. Tapping a file
 * opens a local copy when its timestamp matches the server's; otherwise the file is downloaded
 * first. An e-mail request from the adapter opens the compose screen with the document's details.
 */
package com.norlanex.mobile.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norlanex.mobile.android.adapter.SharedDocumentListAdapter;
import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.Config;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.Encryption;
import com.norlanex.mobile.android.util.FileUtil;
import com.norlanex.webi.common.SharePointDocument;
import com.norlanex.webi.common.SharedDocumentListResponse;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class SharedDocumentListActivity extends BaseROLActivity {

	private static final String TAG = SharedDocumentListActivity.class.getSimpleName(); 

	private SharedDocumentListResponse response;
	private ListView docList;

	private SharedDocumentListAdapter listAdapter;
	
	private SharePointDocument currentDoc;
	
	private Button backButton;
	private TextView titleLabel;
	
	/**
	 * The two stacks are pushed and popped together, so each saved listing pairs with the document
	 * that was current when it was shown. The back button is visible only while the stacks are
	 * non-empty.
	 */
	private Stack<SharedDocumentListResponse> responseHistory = new Stack<SharedDocumentListResponse>();
	private Stack<SharePointDocument> docHistory = new Stack<SharePointDocument>();

	@Override
	void onCreate() {
		setContentView(R.layout.shareddoc_list);

		// The finally block hides the progress dialog even when setup throws.
		try {
			response = (SharedDocumentListResponse) getIntent().getSerializableExtra("response");
			// The root listing gets a fixed title, which the back button restores when the stacks
			// unwind to it.
			response.setTitle("Intranet Documents");
	
			backButton = (Button)findViewById(R.id.backButton);
			titleLabel = (TextView)findViewById(R.id.spTitleLabel);		
			docList = (ListView)findViewById(R.id.spdocListresult);
			
			updateListData();
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!responseHistory.isEmpty()) {
						response = responseHistory.pop();
						currentDoc = docHistory.pop();
						
						updateListData();
						backButton.setVisibility(responseHistory.isEmpty() ? View.GONE : View.VISIBLE);
						titleLabel.setText(response.getTitle());
					}
				}
			});
		} finally {
			DialogUtil.hideProgressDialog();
		}
	}

	/**
	 * Rebuilds the adapter from the current response and attaches it to the list. The adapter
	 * reports clicks through the Handler, with the document in msg.obj and the command in
	 * msg.what.
	 */
	protected void updateListData() {
		List<SharePointDocument> docsList = response.getDocs();		
		listAdapter = new SharedDocumentListAdapter(this, docsList, session, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				final SharePointDocument doc = (SharePointDocument)msg.obj;
				int cmd = msg.what;

				// 1 = document clicked, 2 = e-mail requested
				if (cmd == 1) {
					if(!(doc.getFileType().equals("list")) && 
							!(doc.getFileType().equals("folder")))
							{
								boolean isUpToDate = false;
								
								// The local copy lives under external storage, at the shared-docs
								// directory plus the document's file URL.
								String relativeFilePath = Config.getSharedDocsDir() + doc.getFileURL();
								File docFile = new File(Environment.getExternalStorageDirectory(), relativeFilePath);

								if (docFile.exists()) {						
									try {
										// The copy counts as current only when its lastModified
										// time equals the parsed server timestamp to the
										// millisecond. A parse failure leaves it marked stale, so
										// the file is downloaded again.
										Date modifiedDate = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").parse(doc.getFileModified());
										if (docFile.lastModified() == modifiedDate.getTime()) {
											isUpToDate = true;
										}
									} catch (ParseException e) {
										e.printStackTrace();
									} 							
								}

								if (isUpToDate) {
									openFile(relativeFilePath);
								} else {
									String ldapName = session.getUserProfile().getLdapName();
									String passwd = Encryption.decrypt(session.getLdapPassword());
									// The download handler receives the saved file's path in
									// msg.obj and opens it.
									WebGatewayService.get().getSharedDocument(SharedDocumentListActivity.this, session.getAccountName(), ldapName, passwd, doc, new Handler() {
										@Override
										public void handleMessage(Message msg) {
											String filePath = (String)msg.obj;
											openFile(filePath);
										}
									});								
								} 	
								
							}else{
								// For a list, docId stays "*" and the request uses the list's own
								// id. For a folder, docId is the folder's file name and the id
								// comes from the document currently being browsed.
								String docId = "*";
								if (doc.getFileType().equals("folder")) {
									docId = doc.getFileName();
								}
								
								String id = docId.equals("*") ? doc.getId() : currentDoc.getId();
								String ldapName = session.getUserProfile().getLdapName();
								String passwd = Encryption.decrypt(session.getLdapPassword());
								
								DialogUtil.showProgressDialog(SharedDocumentListActivity.this);										
								WebGatewayService.get().getSharedDocumentList(session.getAccountName(), ldapName, passwd, id, docId, new Handler() {
									@Override
									public void handleMessage(Message msg) {
										try {									
											SharedDocumentListResponse childResponse = (SharedDocumentListResponse)msg.obj;
											childResponse.setTitle(doc.getFileName());
											titleLabel.setText(childResponse.getTitle());
											// The current document and listing are saved before
											// being replaced, so the back button can restore this
											// level.
											docHistory.push(currentDoc);
											currentDoc = doc;
											responseHistory.push(response);
											response = childResponse;
											backButton.setVisibility(View.VISIBLE);
											updateListData();
										} finally {
											DialogUtil.hideProgressDialog();
										}
									}
								});												
					
							}
				} else if (cmd == 2) {
					composeEmail(doc);
				}
			}
		});
		docList.setAdapter(listAdapter);
	}

	private void openFile(String filePath) {			
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		
		File file = new File(Environment.getExternalStorageDirectory(), filePath);							
		String fileName = file.getName();								
		String ext = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
		String mimeType = FileUtil.toMimeType(ext);
		if (mimeType == null) { mimeType = "application/*"; }
		Log.d(TAG, "Mime type: " + mimeType);

		intent.setDataAndType(Uri.fromFile(file), mimeType);
		startActivity(intent);
	}
	
	/**
	 * Passes the session and the document's file type, name and URL to ComposeEmailActivity.
	 */
	private void composeEmail(SharePointDocument doc) {
		String fileType = doc.getFileType();
		String fileName = doc.getFileName();
		String filePath = doc.getFileURL();
		
		Intent intent = new Intent();
		intent.setClassName(this, ComposeEmailActivity.class.getName());
		
		intent.putExtra("session", session);
		intent.putExtra("fileType", fileType);
		intent.putExtra("fileName", fileName);
		intent.putExtra("filePath", filePath);
		startActivity(intent);
	}

}
