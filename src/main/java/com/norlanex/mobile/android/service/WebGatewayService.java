/*
 * Sends every request the app makes to its server as a form-encoded HTTP POST to
 * Config.getServerUrl() plus a path, through the shared HttpConnectionManager, and each request
 * carries a "requestor" field set to the account name. Each method first asks the connection
 * manager whether it is already executing; if it is, the call is dropped and only a warning is
 * logged. Most methods then start a worker thread that builds the fields, executes the request,
 * parses the body with a matching parser and posts the result to the caller's Handler as message
 * 0, turning any failure into a response object that carries a user-facing error text.
 * saveDefaultSort and deleteNote run on the caller's thread instead. getSharedDocument uses an
 * AsyncTask that shows a progress dialog, writes the file under external storage and watches the
 * cancelDownload flag shared on this singleton.
 */
package com.norlanex.mobile.android.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norlanex.mobile.android.data.DocumentListResponse;
import com.norlanex.mobile.android.data.DocumentResponse;
import com.norlanex.mobile.android.data.RequisitionSortCriteria;
import com.norlanex.mobile.android.parser.CheckAccountParser;
import com.norlanex.mobile.android.parser.DocumentListParser;
import com.norlanex.mobile.android.parser.DocumentParser;
import com.norlanex.mobile.android.parser.EmailParser;
import com.norlanex.mobile.android.parser.FilterParser;
import com.norlanex.mobile.android.parser.LogInParser;
import com.norlanex.mobile.android.parser.MedicalLetterFileParser;
import com.norlanex.mobile.android.parser.MedicalLetterListParser;
import com.norlanex.mobile.android.parser.NoteParser;
import com.norlanex.mobile.android.parser.PhysicianParser;
import com.norlanex.mobile.android.parser.PracticeParser;
import com.norlanex.mobile.android.parser.RequisitionParser;
import com.norlanex.mobile.android.parser.RequisitionSummaryParser;
import com.norlanex.mobile.android.parser.SalesStatisticsParser;
import com.norlanex.mobile.android.parser.SharedDocumentListParser;
import com.norlanex.mobile.android.util.Base64;
import com.norlanex.mobile.android.util.Config;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.FileUtil;
import com.norlanex.mobile.android.util.RequisitionFilter;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.FilterResponse;
import com.norlanex.webi.common.LoginResponse;
import com.norlanex.webi.common.MedicalLetterListResponse;
import com.norlanex.webi.common.MedicalLetterResponse;
import com.norlanex.webi.common.Note;
import com.norlanex.webi.common.NoteResponse;
import com.norlanex.webi.common.PhysicianResponse;
import com.norlanex.webi.common.PracticeResponse;
import com.norlanex.webi.common.RequisitionResponse;
import com.norlanex.webi.common.RequisitionSummaryResponse;
import com.norlanex.webi.common.SalesStatisticsResponse;
import com.norlanex.webi.common.SharePointDocument;
import com.norlanex.webi.common.SharedDocumentListResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * This is a gateway to the web server.
 */
public class WebGatewayService {

    /**
     * Tag for the log calls below; checkAccount and login log under
     * WebGatewayService.class.getSimpleName(), which yields the same text.
     */
    private static final String TAG = "WebGatewayService";
    /**
     * Created eagerly when the class is initialized, so get() only reads this field; because there
     * is one instance, the cancelDownload flag is shared by every download started through it.
     */
    private static WebGatewayService instance = new WebGatewayService();
    // set from the progress dialog to abort a running shared document download
    private volatile boolean cancelDownload;

    /**
     * Private so that get() is the only way to reach the gateway and its shared cancel flag.
     */
    private WebGatewayService() {
    }

    /**
     * Always returns the same instance that was built when the class was initialized.
     */
    public static WebGatewayService get() {
        return instance;
    }

    /**
     * Adds the pair only when both name and value are non-null, so optional Note fields that are
     * null are left out of the form instead of being sent; saveNote is its only caller.
     */
    private void addParam(List<NameValuePair> params, String name, String value) {
        if (name != null && value != null) {
            params.add(new BasicNameValuePair(name, value));
        }
    }

    /**
     * Posts the account name to "/checkAccount" on a worker thread and delivers a LoginResponse to
     * the Handler; if the connection is busy, the Handler receives no message at all, so callers
     * cannot rely on a reply.
     */
    public void checkAccount(final String accountName, final Handler callback) {
        // The busy check runs on the caller's thread before the worker starts, and a refused call
        // is only logged; it is neither queued nor retried.
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            // The request runs on its own thread so the caller is not blocked; the result comes
            // back only through the Handler.
            Thread t = new Thread() {
                @Override
                public void run() {
                    LoginResponse response;
                    try {
                        HttpPost req = new HttpPost(Config.getServerUrl() + "/checkAccount");
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        // The same account name is sent both as the requestor and as the account
                        // being checked.
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("accountName", accountName));
                        // Fields are form-encoded as UTF-8, so a non-ASCII character such as "é"
                        // goes on the wire as its two UTF-8 bytes, "%C3%A9".
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        // Unlike every other request in this class, this one passes false as the
                        // second argument to execute.
                        HttpResponse res = HttpConnectionManager.get().execute(req, false);

                        CheckAccountParser parserXml = new CheckAccountParser();
                        // The parser reads the body stream directly; a parsing failure throws into
                        // the catch below, as a network failure does.
                        response = parserXml.parse(res.getEntity().getContent());

                        // Drains whatever remains of the body so the connection manager can reuse
                        // the connection for the next request.
                        res.getEntity().consumeContent();
                    } catch (Exception e) {
                        // Every kind of exception ends here, so the Handler always receives a
                        // LoginResponse, either parsed or carrying this connectivity error text.
                        Log.e(WebGatewayService.class.getSimpleName(), "Exception in checkAccount (" + e.getClass() + ")", e);
                        response = new LoginResponse();
                        response.addError("This device may not be connected to Internet, or our server is not available right now.");
                    }
                    // The message has what = 0 and obj = the response; the Handler runs
                    // handleMessage on its own Looper thread, so a Handler created on the UI
                    // thread can update views directly.
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * Same flow as checkAccount against "/login", except that it uses the one-argument execute and
     * a backend error text on failure.
     */
    public void login(final String accountName, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    LoginResponse response;
                    try {
                        HttpPost req = new HttpPost(Config.getServerUrl() + "/login");
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("accountName", accountName));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        // One-argument execute, as used by all the remaining requests.
                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        LogInParser parserXml = new LogInParser();
                        response = parserXml.parse(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                    } catch (Exception e) {
                        Log.e(WebGatewayService.class.getSimpleName(), "Failed to authenticate", e);
                        response = new LoginResponse();
                        // Any failure, network or parsing, is reported with this single backend
                        // message; login does not tell the two apart.
                        response.addError("We are experiencing problems with our backend systems. Please try again later.");
                    }
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * Looks up practices for one rolId at "/practiceByRolId" and delivers a PracticeResponse,
     * which carries the backend error text when anything fails.
     */
    public void findPracticeByRolId(final String accountName, final String rolId, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    PracticeResponse response;
                    try {
                        HttpPost req = new HttpPost(Config.getServerUrl() + "/practiceByRolId");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("rolId", rolId));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        PracticeParser parserXml = new PracticeParser();
                        response = parserXml.parse(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                    } catch (Exception e) {
                        Log.e(TAG, "Error in findPracticeByLocation 1", e);
                        response = new PracticeResponse();
                        response.addError("We are experiencing problems with our backend systems. Please try again later.");
                    }
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * Geographic lookup at "/practiceByGeocode": the coordinates are added to the rolId and sent
     * as decimal strings.
     */
    public void findPracticeByLocation(final String accountName, final String rolId, final double latitude, final double longitude, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    PracticeResponse response;
                    try {
                        HttpPost req = new HttpPost(Config.getServerUrl() + "/practiceByGeocode");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("rolId", rolId));
                        // String.valueOf(double) gives Java's shortest text form, for example 45.5
                        // becomes "45.5", while very small magnitudes come out in exponent form,
                        // such as 1.0E-4.
                        params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
                        params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        PracticeParser parserXml = new PracticeParser();
                        response = parserXml.parse(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                    } catch (Exception e) {
                        Log.e(TAG, "Error in findPracticeByLocation 2 ", e);
                        response = new PracticeResponse();
                        response.addError("We are experiencing problems with our backend systems. Please try again later.");
                    }
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * Fetches the physicians of a practice from "/physicianByPracticeId"; the reply is parsed with
     * the same PhysicianParser that getPhysicianById and findPhysicianByRolId use.
     */
    public void findPhysicianByPracticeId(final String accountName, final String practiceId, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    PhysicianResponse response;
                    try {
                        HttpPost req = new HttpPost(Config.getServerUrl() + "/physicianByPracticeId");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("practiceId", practiceId));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        PhysicianParser parserXml = new PhysicianParser();
                        response = parserXml.parse(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                    } catch (Exception e) {
                        Log.e(TAG, "Error in findPhysicianByPracticeId", e);
                        response = new PhysicianResponse();
                        response.addError("We are experiencing problems with our backend systems. Please try again later.");
                    }
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * Fetches the requisition summary for a practice and an optional physician from "/reqSum" and
     * delivers a RequisitionSummaryResponse.
     */
    public void getRequisitionSummary(final String accountName, final String pracId, final String physId, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    RequisitionSummaryResponse response;
                    try {
                        // physId goes through StringUtil.ensureNonEmpty with "*" as the fallback,
                        // so the physicianId field is filled even when the caller passes no
                        // physician.
                        String physicianId = StringUtil.ensureNonEmpty(physId, "*");

                        HttpPost req = new HttpPost(Config.getServerUrl() + "/reqSum");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("practiceId", pracId));
                        params.add(new BasicNameValuePair("physicianId", physicianId));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        RequisitionSummaryParser parserXml = new RequisitionSummaryParser();
                        response = parserXml.parse(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                    } catch (Exception e) {
                        Log.e(TAG, "Error in getRequisitionSummary", e);
                        response = new RequisitionSummaryResponse();
                        response.addError("We are experiencing problems with our backend systems. Please try again later.");
                    }
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * Loads one physician from "/physicianByPhysicianId"; unlike the lookups above, it reports I/O
     * failures and other failures with different texts.
     */
    public void getPhysicianById(final String accountName, final String physicianId, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    PhysicianResponse response;
                    try {
                        HttpPost req = new HttpPost(Config.getServerUrl() + "/physicianByPhysicianId");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("physicianId", physicianId));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        PhysicianParser parserXml = new PhysicianParser();
                        response = parserXml.parse(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                    } catch (IOException e) {
                        Log.e(TAG, "Error in getPhysicianById", e);
                        response = new PhysicianResponse();
                        response.addError("Please make sure your device has Internet connection.");
                    } catch (Exception e) {
                        Log.e(TAG, "Error in getPhysicianById", e);
                        response = new PhysicianResponse();
                        response.addError("We are experiencing problems with our backend systems. Please try again later.");
                    }
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * Lists the medical letters available to the account from "/medicalLetterList"; only the
     * requestor field is sent.
     */
    public void getMedicalLetterList(final String accountName, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    MedicalLetterListResponse response;
                    try {
                        HttpPost req = new HttpPost(Config.getServerUrl() + "/medicalLetterList");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        MedicalLetterListParser parserXml = new MedicalLetterListParser();
                        response = parserXml.parse(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                    } catch (IOException e) {
                        Log.e(TAG, "Error in getMedicalLetterList", e);
                        response = new MedicalLetterListResponse();
                        response.addError("Please make sure your device has Internet connection.");
                    } catch (Exception e) {
                        Log.e(TAG, "Error in getMedicalLetterList", e);
                        response = new MedicalLetterListResponse();
                        response.addError("We are experiencing problems with our backend systems. Please try again later.");
                    }
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * Requests the contents of several medical letters in one call to "/medicalLetterFiles" and
     * delivers a MedicalLetterResponse.
     */
    public void getMedicalLetters(final String accountName, final Set<String> files, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    MedicalLetterResponse response;
                    try {
                        // The file names are joined with "|" and no trailing separator, in the
                        // set's iteration order: {"a.pdf", "b.pdf"} gives "a.pdf|b.pdf", one name
                        // gives just that name, and an empty set sends an empty "files" value.
                        StringBuilder fileStr = new StringBuilder();
                        for (String file : files) {
                            if (fileStr.length() > 0) {
                                fileStr.append("|");
                            }
                            fileStr.append(file);
                        }

                        HttpPost req = new HttpPost(Config.getServerUrl() + "/medicalLetterFiles");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("files", fileStr.toString()));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        MedicalLetterFileParser parserXml = new MedicalLetterFileParser();
                        response = parserXml.parse(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                    } catch (IOException e) {
                        Log.e(TAG, "Error in getMedicalLetters", e);
                        response = new MedicalLetterResponse();
                        response.addError("Please make sure your device has Internet connection.");
                    } catch (Exception e) {
                        Log.e(TAG, "Error in getMedicalLetters", e);
                        response = new MedicalLetterResponse();
                        response.addError("We are experiencing problems with our backend systems. Please try again later.");
                    }
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * Searches practices by practice name and physician name within a rolId at "/practiceByName".
     */
    public void findPracticeByName(final String accountName, final String rolId, final String pracName, final String physName, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    PracticeResponse response;
                    try {
                        // Either name may be left empty by the caller: each goes through
                        // ensureNonEmpty with "*" as the fallback, and then through URLEncoder,
                        // before being added to the form.
                        String practiceName = StringUtil.ensureNonEmpty(pracName, "*");
                        practiceName = URLEncoder.encode(practiceName);

                        String physicianName = StringUtil.ensureNonEmpty(physName, "*");
                        physicianName = URLEncoder.encode(physicianName);

                        HttpPost req = new HttpPost(Config.getServerUrl() + "/practiceByName");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("rolId", rolId));
                        params.add(new BasicNameValuePair("practiceName", practiceName));
                        params.add(new BasicNameValuePair("physicianName", physicianName));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        PracticeParser parserXml = new PracticeParser();
                        response = parserXml.parse(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                    } catch (IOException e) {
                        Log.e(TAG, "Error in findPracticeByName", e);
                        response = new PracticeResponse();
                        response.addError("Please make sure your device has Internet connection.");
                    } catch (Exception e) {
                        Log.e(TAG, "Error in findPracticeByName", e);
                        response = new PracticeResponse();
                        response.addError("We are experiencing problems with our backend systems. Please try again later.");
                    }
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * Fetches sales statistics for a rolId from "/salesStats"; the app's versionCode is sent along
     * with it as a decimal string, for example 12 becomes "12".
     */
    public void getSalesStatistics(final String accountName, final String rolId, final int versionCode, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    SalesStatisticsResponse response;
                    try {
                        HttpPost req = new HttpPost(Config.getServerUrl() + "/salesStats");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("rolId", rolId));
                        params.add(new BasicNameValuePair("versionCode", String.valueOf(versionCode)));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        SalesStatisticsParser parserXml = new SalesStatisticsParser();
                        response = parserXml.parse(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                    } catch (IOException e) {
                        Log.e(TAG, "Error in getSalesStatistics", e);
                        response = new SalesStatisticsResponse();
                        response.addError("Please make sure your device has Internet connection.");
                    } catch (Exception e) {
                        Log.e(TAG, "Error in getSalesStatistics", e);
                        response = new SalesStatisticsResponse();
                        response.addError("We are experiencing problems with our backend systems. Please try again later.");
                    }
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * Sends a new PIN for the account to "/updatePin"; the reply is read with LogInParser, so the
     * Handler receives a LoginResponse just as it does for login.
     */
    public void updatePin(final String accountName, final String newPin, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    LoginResponse response;
                    try {
                        HttpPost req = new HttpPost(Config.getServerUrl() + "/updatePin");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("accountName", accountName));
                        // The PIN travels as a plain form field in the POST body; it is not
                        // transformed on the device first.
                        params.add(new BasicNameValuePair("pin", newPin));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        LogInParser parserXml = new LogInParser();
                        response = parserXml.parse(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                    } catch (Exception e) {
                        Log.e(TAG, "Error in updatePin", e);
                        response = new LoginResponse();
                        response.addError("We are experiencing problems with our backend systems. Please try again later.");
                    }
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * Convenience overload that asks for the first page of 20 rows, with an empty
     * RequisitionFilter and default RequisitionSortCriteria objects.
     */
    public void getRequisitionsByRolId(String accountName, String rolId, Handler callback) {
        getRequisitionsByRolId(accountName, rolId, 1,
                20, new RequisitionFilter(), new RequisitionSortCriteria(), callback);
    }

    /**
     * Fetches one page of requisitions for a rolId from "/reqByRolId", with sorting and optional
     * filter fields, and delivers a RequisitionResponse.
     */
    public void getRequisitionsByRolId(final String accountName, final String rolId, final int page,
                                       final int size, final RequisitionFilter filter,
                                       final RequisitionSortCriteria sortCriteria, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    RequisitionResponse response;
                    try {
                        // A null sortCriteria falls back to sorting by
                        // RequisitionSortCriteria.REQ_STATUS in ascending order; a non-null one
                        // supplies both the sort id and the order.
                        int sortId = RequisitionSortCriteria.REQ_STATUS;
                        if (sortCriteria != null) {
                            sortId = sortCriteria.getSortId();
                        }

                        String sortOrder = RequisitionSortCriteria.ORDER_ASC;
                        if (sortCriteria != null) {
                            sortOrder = sortCriteria.getOrder();
                        }

                        HttpPost req = new HttpPost(Config.getServerUrl() + "/reqByRolId");
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("rolId", rolId));
                        // page and size go out as decimal text; the short overload, for example,
                        // sends "1" and "20".
                        params.add(new BasicNameValuePair("page", String.valueOf(page)));
                        params.add(new BasicNameValuePair("size", String.valueOf(size)));
                        params.add(new BasicNameValuePair("sortId", String.valueOf(sortId)));
                        params.add(new BasicNameValuePair("order", sortOrder));
                        // A null filter adds no filter fields at all, while a filter whose value
                        // map is empty adds none either.
                        if (filter != null) {
                            Map<String, Object> filterVals = filter.getValues();
                            for (Map.Entry<String, Object> entry : filterVals.entrySet()) {
                                // Each filter entry becomes its own field named "filter" plus the
                                // key, with the value's toString(): an entry ("Status", 3) is sent
                                // as filterStatus=3. A null value makes toString throw, which
                                // lands in the catch below as a generic error.
                                params.add(new BasicNameValuePair("filter" + entry.getKey(), entry.getValue().toString()));
                            }
                        }

                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        RequisitionParser parserXml = new RequisitionParser();
                        response = parserXml.parse(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                    } catch (Exception e) {
                        Log.e(TAG, "Error in findPracticeByLocation 3 ", e);
                        response = new RequisitionResponse();
                        response.addError("We are experiencing problems with our backend systems. Please try again later.");
                    }
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * Loads a single practice from "/practiceByPracticeId" and delivers a PracticeResponse, with
     * separate texts for I/O and other failures.
     */
    public void getPracticeById(final String accountName, final String practiceId, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    PracticeResponse response;
                    try {
                        HttpPost req = new HttpPost(Config.getServerUrl() + "/practiceByPracticeId");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("practiceId", practiceId));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        PracticeParser parserXml = new PracticeParser();
                        response = parserXml.parse(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                    } catch (IOException e) {
                        Log.e(TAG, "Error in findPracticeByName", e);
                        response = new PracticeResponse();
                        response.addError("Please make sure your device has Internet connection.");
                    } catch (Exception e) {
                        Log.e(TAG, "Error in findPracticeByName", e);
                        response = new PracticeResponse();
                        response.addError("We are experiencing problems with our backend systems. Please try again later.");
                    }
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * Gets the list of documents in the given directory.
     */
    public void getDocumentList(final String accountName, final int versionCode, final String dir, final Handler callback) {
        // Posts the directory name and app version to "/docs" and delivers a DocumentListResponse
        // parsed by DocumentListParser.
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    DocumentListResponse response;
                    try {
                        HttpPost req = new HttpPost(Config.getServerUrl() + "/docs");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("versionCode", String.valueOf(versionCode)));
                        params.add(new BasicNameValuePair("dir", dir));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        DocumentListParser parserXml = new DocumentListParser();
                        response = parserXml.parse(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                    } catch (IOException e) {
                        Log.e(TAG, "Error in findPracticeByName", e);
                        response = new DocumentListResponse();
                        response.addError("Please make sure your device has Internet connection.");
                    } catch (Exception e) {
                        Log.e(TAG, "Error in findPracticeByName", e);
                        response = new DocumentListResponse();
                        response.addError("We are experiencing problems with our backend systems. Please try again later.");
                    }
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * Fetches one document by file name from "/doc" together with the app version; the whole reply
     * is handed to DocumentParser and the Handler gets the resulting DocumentResponse.
     */
    public void getDocument(final String accountName, final int versionCode, final String fileName, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    DocumentResponse response;
                    try {
                        HttpPost req = new HttpPost(Config.getServerUrl() + "/doc");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("versionCode", String.valueOf(versionCode)));
                        params.add(new BasicNameValuePair("fileName", fileName));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        DocumentParser parserXml = new DocumentParser();
                        response = parserXml.parse(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                    } catch (IOException e) {
                        Log.e(TAG, "Error in getMedicalLetters", e);
                        response = new DocumentResponse();
                        response.addError("Please make sure your device has Internet connection.");
                    } catch (Exception e) {
                        Log.e(TAG, "Error in getMedicalLetters", e);
                        response = new DocumentResponse();
                        response.addError("We are experiencing problems with our backend systems. Please try again later.");
                    }
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * Lists the physicians for a rolId from "/physicianByRolId"; every failure is reported with
     * the backend text.
     */
    public void findPhysicianByRolId(final String accountName, final String rolId, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    PhysicianResponse response;
                    try {
                        HttpPost req = new HttpPost(Config.getServerUrl() + "/physicianByRolId");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("rolId", rolId));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        PhysicianParser parserXml = new PhysicianParser();
                        response = parserXml.parse(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                    } catch (Exception e) {
                        Log.e(TAG, "Error in findPracticeByLocation 4", e);
                        response = new PhysicianResponse();
                        response.addError("We are experiencing problems with our backend systems. Please try again later.");
                    }
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * Stores the user's default requisition sort on the server. It runs on the caller's thread and
     * blocks until the reply arrives; it returns nothing and only logs failures.
     */
    public void saveDefaultSort(final String accountName, final RequisitionSortCriteria sortCriteria) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            try {
                HttpPost req = new HttpPost(Config.getServerUrl() + "/saveDefaultSort");

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("requestor", accountName));
                params.add(new BasicNameValuePair("accountName", accountName));
                // sortCriteria is used without a null check, so a null value throws inside the try
                // and is only logged. Note that the order goes out as "sortOrder" here but as
                // "order" in getRequisitionsByRolId.
                params.add(new BasicNameValuePair("sortId", String.valueOf(sortCriteria.getSortId())));
                params.add(new BasicNameValuePair("sortOrder", sortCriteria.getOrder()));
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                req.setEntity(entity);
                HttpResponse res = HttpConnectionManager.get().execute(req);

                // The reply body is not parsed; it is only drained so that the connection is
                // released.
                res.getEntity().consumeContent();
            } catch (Exception e) {
                Log.e(TAG, "Error in saveDefaultSort", e);
            }
        }
    }

    /**
     * Finds the notes attached to an account or a contact at "/findNotes" and delivers a
     * NoteResponse parsed with parseForFind.
     */
    public void findNotes(final String accountName, final String accountId, final String contactId, final Handler callback) {
        // The call is rejected, and only logged, when accountName is empty or when both ids are
        // empty; in that case, as on a busy connection, the Handler receives nothing.
        if (StringUtil.isEmpty(accountName) || (StringUtil.isEmpty(accountId) && StringUtil.isEmpty(contactId))) {
            Log.e(TAG, "Wrong parameters for findNotes: accountName (" + accountName + ") accountId (" + accountId + ") contactId (" + contactId + ")");
        } else {
            if (HttpConnectionManager.get().isExecuting()) {
                Log.w(TAG, "Tried to reuse the connection prematurely.");
            } else {
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        NoteResponse response;
                        try {
                            HttpPost req = new HttpPost(Config.getServerUrl() + "/findNotes");

                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("requestor", accountName));
                            // When both ids are given, only accountId is sent.
                            if (!StringUtil.isEmpty(accountId)) {
                                params.add(new BasicNameValuePair("accountId", accountId));
                            } else if (contactId != null) {
                                params.add(new BasicNameValuePair("contactId", contactId));
                            }
                            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                            req.setEntity(entity);

                            HttpResponse res = HttpConnectionManager.get().execute(req);

                            NoteParser parserXml = new NoteParser();
                            response = parserXml.parseForFind(res.getEntity().getContent());

                            res.getEntity().consumeContent();
                        } catch (Exception e) {
                            Log.e(TAG, "Error in findPracticeByLocation 5", e);
                            response = new NoteResponse();
                            response.addError("We are experiencing problems with our backend systems. Please try again later.");
                        }
                        Message msg = callback.obtainMessage(0, response);
                        callback.sendMessage(msg);
                    }
                };
                t.start();
            }
        }
    }

    /**
     * Creates or updates a note at "/saveNote"; on success the Handler receives the note id string
     * returned by parseForUpdate.
     */
    public void saveNote(final String accountName, final Note note, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        HttpPost req = new HttpPost(Config.getServerUrl() + "/saveNote");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        // Each note field goes through addParam, so a note without an id (for
                        // example a new one) simply omits the noteId field.
                        addParam(params, "noteId", note.getNoteId());
                        addParam(params, "accountId", note.getAccountId());
                        addParam(params, "contactId", note.getContactId());
                        addParam(params, "text", note.getText());
                        addParam(params, "date", note.getDate());
                        addParam(params, "time", note.getTime());
                        // When an audio file path is set, the file is read into memory in full and
                        // sent twice over: its path as "audioFile" and its bytes, Base64-encoded,
                        // as "audioData". Base64 turns every 3 bytes into 4 characters, so a
                        // 3,000-byte clip becomes 4,000 characters before form encoding.
                        if (note.getAudioFile() != null) {
                            byte[] fileData = FileUtil.readFileAsBytes(note.getAudioFile());
                            addParam(params, "audioFile", note.getAudioFile());
                            String encodedData = Base64.encodeBytes(fileData);
                            addParam(params, "audioData", encodedData);
                        }
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        NoteParser parserXml = new NoteParser();
                        String noteId = parserXml.parseForUpdate(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                        // The message is sent only after the whole exchange has succeeded; its obj
                        // is the id string, not a response object.
                        callback.sendMessage(callback.obtainMessage(0, noteId));
                    } catch (Exception e) {
                        // On any failure, including an unreadable audio file, the error is only
                        // logged and no message is sent, so the Handler cannot tell a failure from
                        // a reply that is still pending.
                        Log.e(TAG, "Error in saveNote", e);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Deletes a note at "/deleteNote" on the caller's thread and returns the id parsed from the
     * reply. It returns null when the connection is busy or when anything fails.
     */
    public String deleteNote(final String accountName, final Note note) {
        String noteId = null;
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            try {
                HttpPost req = new HttpPost(Config.getServerUrl() + "/deleteNote");

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("requestor", accountName));
                params.add(new BasicNameValuePair("accountName", accountName));
                params.add(new BasicNameValuePair("noteId", note.getNoteId()));
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                req.setEntity(entity);

                HttpResponse res = HttpConnectionManager.get().execute(req);

                NoteParser parserXml = new NoteParser();
                // The same parseForUpdate reader used by saveNote extracts the id from the delete
                // reply.
                noteId = parserXml.parseForUpdate(res.getEntity().getContent());

                res.getEntity().consumeContent();
            } catch (Exception e) {
                Log.e(TAG, "Error in deleteNote", e);
            }
        }
        return noteId;
    }

    /**
     * Loads the saved requisition filters for a rolId from "/findFilters"; an empty accountName or
     * rolId is only logged, and the Handler then receives nothing.
     */
    public void findFilters(final String accountName, final String rolId, final Handler callback) {
        if (StringUtil.isEmpty(accountName) || StringUtil.isEmpty(rolId)) {
            Log.e(TAG, "Wrong parameters for findFilters: accountName (" + accountName + ") rolId (" + rolId + ")");
        } else {
            if (HttpConnectionManager.get().isExecuting()) {
                Log.w(TAG, "Tried to reuse the connection prematurely.");
            } else {
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        FilterResponse response;
                        try {
                            HttpPost req = new HttpPost(Config.getServerUrl() + "/findFilters");

                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("requestor", accountName));
                            params.add(new BasicNameValuePair("rolId", rolId));
                            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                            req.setEntity(entity);

                            HttpResponse res = HttpConnectionManager.get().execute(req);

                            FilterParser parserXml = new FilterParser();
                            response = parserXml.parseForFind(res.getEntity().getContent());

                            res.getEntity().consumeContent();
                        } catch (Exception e) {
                            Log.e(TAG, "Error in findFilters", e);
                            response = new FilterResponse();
                            response.addError("We are experiencing problems with our backend systems. Please try again later.");
                        }
                        Message msg = callback.obtainMessage(0, response);
                        callback.sendMessage(msg);
                    }
                };
                t.start();
            }
        }
    }

    /**
     * Saves a requisition filter at "/saveFilter" under its id and name, with the value taken from
     * getFilterString().
     */
    public void saveFilter(final String accountName, final String rolId, final RequisitionFilter filter, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        HttpPost req = new HttpPost(Config.getServerUrl() + "/saveFilter");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("rolId", rolId));
                        params.add(new BasicNameValuePair("filterId", filter.getId()));
                        params.add(new BasicNameValuePair("filterName", filter.getName()));
                        params.add(new BasicNameValuePair("filterValue", filter.getFilterString()));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        FilterParser parserXml = new FilterParser();
                        String filterId = parserXml.parseForUpdate(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                        // As in saveNote, the Handler hears back only on success, and the message
                        // obj is the filter id parsed from the reply.
                        callback.sendMessage(callback.obtainMessage(0, filterId));
                    } catch (Exception e) {
                        Log.e(TAG, "Error in saveFilter", e);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Deletes a saved filter at "/deleteFilter" and reports back through the Handler.
     */
    public void deleteFilter(final String accountName, final String filterId, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    String resultFilterId = null;
                    try {
                        HttpPost req = new HttpPost(Config.getServerUrl() + "/deleteFilter");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("filterId", filterId));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        FilterParser parserXml = new FilterParser();
                        resultFilterId = parserXml.parseForUpdate(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                    } catch (Exception e) {
                        Log.e(TAG, "Error in deleteNote", e);
                    }
                    // Unlike saveFilter, this message is sent even after a failure; its obj is
                    // then null, so the Handler can tell the two outcomes apart.
                    Message msg = callback.obtainMessage(0, resultFilterId);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * Lists the shared documents in a list and folder at "/spdocs", sending the shared-site
     * username and password as form fields, and delivers a SharedDocumentListResponse.
     */
    public void getSharedDocumentList(final String accountName, final String username, final String password,
                                      final String listName, final String folder, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    SharedDocumentListResponse response;
                    try {
                        HttpPost req = new HttpPost(Config.getServerUrl() + "/spdocs");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("username", username));
                        // The password goes into the POST body under the field name "pswd"; the
                        // same name is used by getSharedDocument and emailSharedDocument.
                        params.add(new BasicNameValuePair("pswd", password));
                        params.add(new BasicNameValuePair("listName", listName));
                        params.add(new BasicNameValuePair("folder", folder));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);

                        SharedDocumentListParser parserXml = new SharedDocumentListParser();
                        response = parserXml.parse(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                    } catch (IOException e) {
                        Log.e(TAG, "Error in getSharedDocumentList", e);
                        response = new SharedDocumentListResponse();
                        response.addError("Please make sure your device has Internet connection.");
                    } catch (Exception e) {
                        Log.e(TAG, "Error in getSharedDocumentList", e);
                        response = new SharedDocumentListResponse();
                        response.addError("We are experiencing problems with our backend systems. Please try again later.");
                    }
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * Downloads a shared document to external storage while showing a cancelable progress dialog.
     */
    public void getSharedDocument(final Context ctx, final String accountName, final String username,
                                  final String password, final SharePointDocument doc, final Handler callback) {
        // Unlike the other methods, a busy connection here is also reported to the user through a
        // warning dialog on ctx, since the caller is showing UI for this download.
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
            DialogUtil.showWarningMessage(ctx, "Previous request is still being processed. Please try again later.");
        } else {
            // The dialog is created on the caller's thread. onPreExecute shows it, and
            // onPostExecute dismisses it. doInBackground always returns normally, including on
            // cancel, on error and on the early returns, so the dialog is always dismissed.
            // A cancel left over from an earlier download is cleared first.
            cancelDownload = false;
            // Horizontal style with a determinate bar, so that onProgressUpdate can show bytes
            // received against the content length set later through setMax.
            final ProgressDialog progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage("Preparing Download...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelable means the back key also cancels the dialog, which reaches the
            // OnCancelListener below, and thus the same flag as the Cancel button.
            progressDialog.setCancelable(true);
            progressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only sets the flag; the worker notices it at its next check, after the
                    // request returns or before the next buffer is written, so the message tells
                    // the user that stopping is in progress.
                    cancelDownload = true;
                    progressDialog.setMessage("Cancelling...");
                }
            });
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelDownload = true;
                }
            });

            // AsyncTask runs onPreExecute, onProgressUpdate and onPostExecute on the UI thread and
            // doInBackground on a worker, so execute() has to be called from the UI thread for the
            // dialog calls in those callbacks to work.
            new AsyncTask<Void, Integer, Void>() {
                @Override
                protected Void doInBackground(Void... p) {
                    // Remains null on every path except full success, where it becomes the path of
                    // the saved file relative to external storage.
                    String response = null;
                    try {
                        // The document's file URL is used twice: as the server-side filePath field
                        // and as the tail of the local path below.
                        String filePath = doc.getFileURL();

                        HttpPost req = new HttpPost(Config.getServerUrl() + "/spdoc");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("pswd", password));
                        params.add(new BasicNameValuePair("filePath", filePath));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);

                        HttpResponse res = HttpConnectionManager.get().execute(req);
                        // The cancel flag is checked once after the request returns and again
                        // before each write. Each cancel exit drains the entity and resets the
                        // flag to false. The field lives on the shared singleton; a cancel that
                        // comes after the last check is cleared when the next download starts.
                        if (cancelDownload) {
                            progressDialog.cancel();
                            res.getEntity().consumeContent();
                            cancelDownload = false;
                            return null;
                        }

                        InputStream is = res.getEntity().getContent();

                        // getContentLength is negative when the server does not send a length; the
                        // bar then gets a negative max, and since the loop publishes progress only
                        // for a positive size, it stays at zero.
                        long fileSize = res.getEntity().getContentLength();
                        progressDialog.setMax((int) fileSize);

                        // The body is drained before the error dialog is shown, so the connection
                        // is released even though nothing is written.
                        if (!FileUtil.isSdCardAvailableForWrite()) {
                            res.getEntity().consumeContent();
                            // A dialog is built on the UI thread, not on this worker.
                            ((Activity) ctx).runOnUiThread(new Runnable() {
                                public void run() {
                                    DialogUtil.showErrorDialog((Activity) ctx, "SD card is required to download a file");
                                }
                            });
                            // Returning here skips the callback message at the end of
                            // doInBackground, and so do both cancel exits. In those cases the
                            // caller's Handler hears nothing; the progress dialog is closed.
                            return null;
                        }

                        // The local path is plain string concatenation with no separator added: a
                        // shared-docs dir D and a file path F become D+F under external storage,
                        // and this relative string is what the Handler finally receives.
                        String localFilePath = Config.getSharedDocsDir() + filePath;
                        File localFile = new File(Environment
                                .getExternalStorageDirectory(), localFilePath);

                        // The base directory is made canonical so it can be compared to the
                        // canonical target path below, where "..", "." and symbolic links have
                        // been resolved.
                        String baseDirPath = new File(Environment.getExternalStorageDirectory(),
                                Config.getSharedDocsDir()).getCanonicalPath();
                        // The trailing separator stops a sibling with the same prefix from
                        // passing: with a base of ".../docs/", a target in ".../docs2/x" fails
                        // startsWith, although it would pass against ".../docs".
                        if (!baseDirPath.endsWith(File.separator)) {
                            baseDirPath = baseDirPath + File.separator;
                        }
                        // Any filePath whose canonical target falls outside the shared-docs
                        // directory, such as one containing "/../", is refused before anything is
                        // written. The IOException is caught below, so the Handler receives null.
                        if (!localFile.getCanonicalPath().startsWith(baseDirPath)) {
                            res.getEntity().consumeContent();
                            throw new IOException("Invalid shared document path: " + filePath);
                        }

                        // The return value of mkdirs is ignored; if the directories cannot be
                        // created, the FileOutputStream constructor throws, and that is handled by
                        // the catch below.
                        localFile.getParentFile().mkdirs();
                        localFile.createNewFile();

                        // FileOutputStream truncates an existing file, so a re-download overwrites
                        // the old copy even when createNewFile found it already there.
                        FileOutputStream fileOut = new FileOutputStream(localFile);

                        int nRead, totalRead = 0;
                        // The body is copied in 16 KB chunks. For a 40,000-byte file, when each
                        // read fills the buffer, progress goes 16,384, 32,768, 40,000.
                        byte[] data = new byte[16384];

                        while ((nRead = is.read(data, 0, data.length)) != -1) {
                            // The flag is checked before the chunk just read is written, so a
                            // cancel never leaves a partly written file behind: the stream is
                            // closed and the file is deleted.
                            if (cancelDownload) {
                                progressDialog.cancel();
                                fileOut.close();
                                localFile.delete();
                                res.getEntity().consumeContent();
                                cancelDownload = false;
                                return null;
                            }
                            totalRead += nRead;
                            // Progress is published only when the server sent a positive length,
                            // which matches the max set on the bar earlier.
                            if (fileSize > 0) {
                                publishProgress(totalRead);
                            }
                            fileOut.write(data, 0, nRead);
                        }
                        fileOut.flush();
                        fileOut.close();

                        // When the server supplies a modification time, it is copied to the local
                        // file; "kk" is the 1-24 hour of the day. A time that does not parse only
                        // prints a stack trace, and the file keeps the time of the download.
                        String lastModified = doc.getFileModified();
                        if (lastModified != null) {
                            try {
                                localFile.setLastModified(new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").parse(lastModified).getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        // The path is recorded only after the whole body has been written and the
                        // stream closed.
                        response = localFilePath;
                        res.getEntity().consumeContent();
                        is.close();
                    } catch (Exception e) {
                        Log.e(TAG, "Error in getSharedDocument", e);
                    }
                    // On success obj is the relative path from localFilePath; after a caught
                    // exception it is null.
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.show();
                }

                @Override
                protected void onProgressUpdate(Integer... progress) {
                    super.onProgressUpdate(progress);
                    // The progress is still 0 only before the first update is applied, so the
                    // message switches from "Preparing Download..." to "Downloading..." once, when
                    // the first chunk arrives.
                    if (progressDialog.getProgress() == 0) {
                        progressDialog.setMessage("Downloading...");
                    }
                    progressDialog.setProgress(progress[0]);
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Runs on the UI thread after doInBackground returns, on every path including
                    // cancel and error.
                    progressDialog.dismiss();
                }
            }.execute();
        }
    }


    /**
     * Asks the server at "/emailspdoc" to send a shared document by mail on the user's behalf; the
     * Handler receives the Boolean from EmailParser.parseSend, or null after an IOException.
     */
    public void emailSharedDocument(final String accountName, final String username, final String password,
                                    final String to, final String subject, final String body,
                                    final String filePath, final Handler callback) {
        if (HttpConnectionManager.get().isExecuting()) {
            Log.w(TAG, "Tried to reuse the connection prematurely.");
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    Boolean response = null;
                    try {
                        HttpPost req = new HttpPost(Config.getServerUrl() + "/emailspdoc");
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("requestor", accountName));
                        // The shared-site username is sent as the sender, under the field name
                        // "from", together with its password.
                        params.add(new BasicNameValuePair("from", username));
                        params.add(new BasicNameValuePair("pswd", password));
                        params.add(new BasicNameValuePair("to", to));
                        params.add(new BasicNameValuePair("subject", subject));
                        params.add(new BasicNameValuePair("body", body));
                        params.add(new BasicNameValuePair("filePath", filePath));
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        req.setEntity(entity);
                        HttpResponse res = HttpConnectionManager.get().execute(req);
                        EmailParser parserXml = new EmailParser();
                        response = parserXml.parseSend(res.getEntity().getContent());

                        res.getEntity().consumeContent();
                    } catch (IOException e) {
                        // Only IOException is caught here; when it occurs, response stays null and
                        // the message below carries null to the Handler.
                        Log.e(TAG, "Error in emailSharedDocument", e);
                    }
                    Message msg = callback.obtainMessage(0, response);
                    callback.sendMessage(msg);
                }
            };
            t.start();
        }
    }

}
