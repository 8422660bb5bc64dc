/*
 * Keeps one shared, process-wide cache of lookup tables and a department tree, and tells a single
 * callback when every one of them is ready. create() returns the shared instance and rebinds its
 * Context, and load() then moves the status from NOTLOAD to LOADING and starts ten loaders. Four
 * loaders fill fixed key/value lists at once, and six send HTTP GETs whose callbacks parse the
 * reply into a list or the tree. Each loader sets its own flag on success or failure and calls
 * checkAllLoaded(), which sets LOADED and calls onFinish once all ten flags are true.
 */
package com.calvario.yyt.core;

import android.content.Context;
import android.util.Log;

import com.calvario.yyt.AppConfig;
import com.calvario.yyt.R;
import com.calvario.yyt.ResourceManage;
import com.calvario.yyt.bean.KeyValuePair;
import com.calvario.yyt.core.parser.GlobalDataParser;
import com.calvario.yyt.utils.HttpUtils;
import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.KJLoger;

public class GlobelDataCenter {
    /**
     * Tag passed to KJLoger when a network loader fails.
     */
    public static final String TAG = "GlobelDataCenter";

    /**
     * NOTLOAD is the constructor's and clear()'s state, LOADING lasts from load() until the last
     * flag is set, and LOADED is set only by checkAllLoaded().
     */
    public enum Status {
        NOTLOAD, LOADING, LOADED
    }

    public interface GlobelDataLoadCallback {
        void onFinish();
        void onFailure(String string);
    }

    /**
     * Built lazily by create(), which is the only way to reach the private constructor.
     */
    private static GlobelDataCenter mInstance = null;


    /**
     * Read and written only through getStatus() and setStatus(), which lock mStatusMonitor.
     */
    private Status mLoadStatus;
    private Object mStatusMonitor = new Object();




    /**
     * Reassigned on every create() call and handed to the tree parser when the tree response
     * arrives.
     */
    private Context     mContext;
    /**
     * One HTTP client built from AppConfig's HTTP config and shared by all six network loaders.
     */
    private KJHttp      mHttp;

    private List<KeyValuePair> mPatientTypeList; //患者身份
    private List<KeyValuePair> mMarriageList;   //婚否
    private List<KeyValuePair> mSexList;     //性别
    private List<KeyValuePair> mMATypeList;     // 医疗资料类型

    private List<KeyValuePair> mDeptList;       //科室
    private List<KeyValuePair> mDept2ndList;    //二级科室
    private List<KeyValuePair> mUserTitleList;     //用户职称
    private List<KeyValuePair> mHospitalList;     //医院
    private List<KeyValuePair> mUserDiagnosisList;
    /**
     * Replaced by a new object when the tree response parses, so a reference taken earlier keeps
     * pointing at the old empty root.
     */
    private TreeNode mHospitalTreeList;    //科室树
    
    /**
     * One flag per table, set true on success or failure, so true means the attempt ended, not
     * that data arrived.
     */
    private boolean mMATypeListLoaded;
    private boolean mSexListLoaded;
    private boolean mMarriageListLoaded;
    private boolean mPatientTypeLoaded;
    private boolean mDeptListLoaded;
    private boolean mDept2ndListLoaded;
    private boolean mUserTitleListLoaded;
    private boolean mHospitalListLoaded;
    private boolean mUserDiagnosisListLoaded;
    private boolean mHospitalTreeListLoaded;
    
    /**
     * Notified by load()'s early returns and by checkAllLoaded(); null means nobody is told.
     */
    private GlobelDataLoadCallback mCallback;
    
    /**
     * Locks on the class, so two threads cannot build two instances. Each call also resets
     * mCallback to null, so a caller must pass its callback to load() after calling create().
     */
    public static synchronized GlobelDataCenter create(Context context) {
        if (mInstance == null) {
            mInstance = new GlobelDataCenter();
        }
        
        mInstance.mContext = context;
        mInstance.mCallback = null;
        
        return mInstance;
    }
    
    private GlobelDataCenter() {
        setStatus(Status.NOTLOAD);
        
        mContext = null;
        mHttp    = new KJHttp(AppConfig.getInstance().getHttpConfig());
        
        mPatientTypeList = new ArrayList<KeyValuePair>();
        mMarriageList    = new ArrayList<KeyValuePair>();
        mSexList         = new ArrayList<KeyValuePair>();
        mMATypeList      = new ArrayList<KeyValuePair>();
        mDeptList          = new ArrayList<KeyValuePair>();
        mDept2ndList    = new ArrayList<KeyValuePair>();
        mUserTitleList    = new ArrayList<KeyValuePair>();
        mHospitalList    = new ArrayList<KeyValuePair>();
        mUserDiagnosisList    = new ArrayList<KeyValuePair>();
        // An empty root means the tree getter never returns null, even before any load.
        mHospitalTreeList    = TreeNode.root();
        
        mMATypeListLoaded    = false;
        mSexListLoaded       = false;
        mMarriageListLoaded  = false;
        mPatientTypeLoaded   = false;
        mDeptListLoaded        = false;
        mDept2ndListLoaded    = false;
        mUserTitleListLoaded    = false;
        mHospitalListLoaded    = false;
        mUserDiagnosisListLoaded  = false;
        mHospitalTreeListLoaded = false;
        
        mCallback = null;
    }
    
    private void setStatus(Status status) {
        synchronized (mStatusMonitor) {
            mLoadStatus = status;
        }
    }
    
    private Status getStatus() {
        synchronized (mStatusMonitor) {
            return mLoadStatus;
        }
    }
    
    /**
     * The callback is stored first, so both early returns and later completions use it. From
     * LOADING it reports the loading string through onFailure and starts nothing; from LOADED it
     * calls onFinish at once; only from NOTLOAD does it start fetching.
     */
    public void load(GlobelDataLoadCallback callback) {
        mCallback = callback;
        
        if (getStatus() == Status.LOADING) {
            if (mCallback != null) {
                mCallback.onFailure(ResourceManage.create().getString(R.string.loading));
            }
            return;
        } else if (getStatus() == Status.LOADED) {
            if (mCallback != null) {
                mCallback.onFinish();
            }
            return;
        }
        // The status is set before any loader runs, so a second load() during the fetch takes the
        // LOADING branch instead of sending the requests again.
        setStatus(Status.LOADING);

        // The four fixed loaders finish here on the calling thread. Their checkAllLoaded() calls
        // do nothing until the six network flags are also set. The lists are appended to, not
        // replaced, and they are empty here because this point is reached only from NOTLOAD.
        loadMarriageList();
        loadPatientTypeList();
        loadSexList();
        loadMATypeList();
        loadDeptList();
        loadDept2ndList();
        loadHospitalList();
        loadDiagnosisList();
        loadUserTitleList();
        loadHospitalTreeList();
    }

    /**
     * Keys are string codes: "0" for unknown, then "1" and "2".
     */
    private void loadSexList() {
        mSexList.add(new KeyValuePair("0", "未知"));
        mSexList.add(new KeyValuePair("1", "男"));
        mSexList.add(new KeyValuePair("2", "女"));

        mSexListLoaded = true;
        checkAllLoaded();
    }

    private void loadMarriageList() {
        mMarriageList.add(new KeyValuePair("0", "未知"));
        mMarriageList.add(new KeyValuePair("1", "已婚"));
        mMarriageList.add(new KeyValuePair("2", "未婚"));

        mMarriageListLoaded = true;
        checkAllLoaded();
    }

    /**
     * The last key is the letter "Z", not a digit, so callers must compare keys as strings.
     */
    private void loadPatientTypeList() {
        mPatientTypeList.add(new KeyValuePair("0", "住院号"));
        mPatientTypeList.add(new KeyValuePair("1", "门诊号"));
        mPatientTypeList.add(new KeyValuePair("Z", "其他"));
        
        mPatientTypeLoaded = true;
        checkAllLoaded();
    }

    /**
     * Keys run "0" to "9", then "A" and "Z", giving twelve entries.
     */
    private void loadMATypeList() {
    	mMATypeList.add(new KeyValuePair("0", "影像"));
        mMATypeList.add(new KeyValuePair("1", "检查单"));
        mMATypeList.add(new KeyValuePair("2", "化验单"));
        mMATypeList.add(new KeyValuePair("3", "病理报告"));
        mMATypeList.add(new KeyValuePair("4", "门诊病历"));
        mMATypeList.add(new KeyValuePair("5", "处方签"));
        mMATypeList.add(new KeyValuePair("6", "手术单"));
        mMATypeList.add(new KeyValuePair("7", "治疗记录"));
        mMATypeList.add(new KeyValuePair("8", "病案首页"));
        mMATypeList.add(new KeyValuePair("9", "住院记录"));
        mMATypeList.add(new KeyValuePair("A", "出院记录"));
        mMATypeList.add(new KeyValuePair("Z", "其它"));

        mMATypeListLoaded = true;
        checkAllLoaded();
    }
    
    /**
     * Empties the nine key/value lists, resets all ten flags and returns the status to NOTLOAD, so
     * the next load() fetches everything again. The tree object itself is left as it is.
     */
    public void clear() {
        mMATypeList.clear();
        mSexList.clear();
        mMarriageList.clear();
        mPatientTypeList.clear();
        mDeptList.clear();
        mDept2ndList.clear();
        mUserTitleList.clear();
        mHospitalList.clear();
        mUserDiagnosisList.clear();
        mMATypeListLoaded = false;
        mSexListLoaded = false;
        mMarriageListLoaded = false;
        mPatientTypeLoaded = false;
        mDeptListLoaded = false;
        mDept2ndListLoaded = false;
        mUserTitleListLoaded = false;
        mHospitalListLoaded = false;
        mUserDiagnosisListLoaded = false;
        mHospitalTreeListLoaded = false;
        setStatus(Status.NOTLOAD);
    }

    /**
     * Synchronized on the instance because it is called both on the load() thread and from HTTP
     * callbacks. For example, if nine flags are true and the tree flag is false, it returns
     * without doing anything.
     */
    private synchronized void checkAllLoaded() {
        if (  mSexListLoaded
           && mMarriageListLoaded
           && mPatientTypeLoaded
           && mDeptListLoaded
           && mDept2ndListLoaded
           && mUserTitleListLoaded
           && mHospitalListLoaded
           && mUserDiagnosisListLoaded
           && mMATypeListLoaded
              	  && mHospitalTreeListLoaded
           ) {
            // LOADED is set before onFinish runs, so a load() made from inside onFinish gets an
            // immediate onFinish instead of a new fetch.
            setStatus(Status.LOADED);
            if (mCallback != null) {
                mCallback.onFinish();
            }
        }
    }

    /**
     * Each getter returns the live list that the loaders fill, so its contents can grow after the
     * call while requests are still running.
     */
    public List<KeyValuePair> getMATypeList() {
    	return mMATypeList;
    }

    public List<KeyValuePair> getSexList() {
        return mSexList;
    }

    public List<KeyValuePair> getMarriageList() {
        return mMarriageList;
    }

    public List<KeyValuePair> getPatientTypeList() {
        return mPatientTypeList;
    }

    public List<KeyValuePair> getDeptList() {
        return mDeptList;
    }
    public List<KeyValuePair> getDept2ndList() {
        return mDept2ndList;
    }
    public List<KeyValuePair> getUserTitleList() {
        return mUserTitleList;
    }
    public List<KeyValuePair> getHospitalList() {
        return mHospitalList;
    }
    public List<KeyValuePair> getUserDiagnosisList() {
        return mUserDiagnosisList;
    }

    /**
     * Returns whichever tree object is current at the moment of the call, so call it again after
     * onFinish to get the parsed tree.
     */
    public TreeNode getmHospitalTreeList() {
        return mHospitalTreeList;
    }

    /**
     * Parses the reply with the stored Context into a whole new tree, then marks its flag.
     */
    private void loadHospitalTreeList() {
        HttpParams params = new HttpParams();
        String url = "http://www.yyt-data.example/api/data/dept";
        mHttp.get(url, params, new HttpCallBack() {
            public void onSuccess(String t) {
                super.onSuccess(t);
                String content = HttpUtils.getTextResponse(t);
                mHospitalTreeList = GlobalDataParser.parseTreeValues(content,mContext);
                mHospitalTreeListLoaded = true;
                checkAllLoaded();
            };

            // A failure still sets the flag so completion is not blocked. The tree stays the empty
            // root.
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(TAG, strMsg);
                mHospitalTreeListLoaded = true;
                checkAllLoaded();
            };
        });
    }

    /**
     * Uses parseValues, unlike the three server-path loaders, which use parseAllValue.
     */
    private void loadDeptList() {
        HttpParams params = new HttpParams();
        String url = "http://www.yyt-data.example/api/data/udept";
        mHttp.get(url, params, new HttpCallBack() {
            public void onSuccess(String t) {
                super.onSuccess(t);
                String content = HttpUtils.getTextResponse(t);
                List<KeyValuePair> values = GlobalDataParser.parseValues(content);
                // Writes each parsed pair to logcat with its index added to the tag.
                for (int i = 0; i < values.size(); i++) {    //循环将所有值取出显示在LOG日志里
                    Log.i("TAG1values" + i, values.get(i).getKey() + "=key  <----" +
                            ">   value " + values.get(i).getValue());
                }
                // Appends the parsed pairs to the list that callers already hold.
                mDeptList.addAll(values);
                mDeptListLoaded = true;
                checkAllLoaded();
            }
            
            // A failure leaves the list empty but still counts toward completion.
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(TAG, strMsg);
                mDeptListLoaded = true;
                checkAllLoaded();
            }; 
        });
    }

    /**
     * Queries the configured server path with type "3" and an empty parentid.
     */
    private void loadDept2ndList() {
        HttpParams params = new HttpParams();
        params.put("type", "3");
        params.put("parentid", "");
        String url = AppConfig.getInstance().getServerPath() + "/api/data";
        mHttp.get(url, params, new HttpCallBack() {
            public void onSuccess(String t) {
                super.onSuccess(t);
                String content = HttpUtils.getTextResponse(t);
                List<KeyValuePair> values = GlobalDataParser.parseAllValue(content);
                for (int i = 0; i < values.size(); i++) {    //循环将所有值取出显示在LOG日志里
                    Log.i("TAG病种" + i, values.get(i).getKey() + "=key  <---->   value= "
                            + values.get(i).getValue());
                }
                mDept2ndList.addAll(values);
                mDept2ndListLoaded = true;
                checkAllLoaded();
            }
            
            // A failure leaves the list empty but still sets its flag.
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(TAG, strMsg);
                mDept2ndListLoaded = true;
                checkAllLoaded();
            }; 
        });
    }

    /**
     * Same endpoint as the second-level department loader, with type "1" and no parentid.
     */
    private void loadHospitalList() {
        HttpParams params = new HttpParams();
        params.put("type", "1");
        String url = AppConfig.getInstance().getServerPath() + "/api/data";
        mHttp.get(url, params, new HttpCallBack() {
            public void onSuccess(String t) { 
                super.onSuccess(t);
                String content = HttpUtils.getTextResponse(t);
                List<KeyValuePair> values = GlobalDataParser.parseAllValue(content);
                for (int i = 0; i < values.size(); i++) {    //循环将所有值取出显示在LOG日志里
                    Log.i("TAG病种" + i, values.get(i).getKey() + "=key  <---->   value= "
                            + values.get(i).getValue());
                }
                mHospitalList.addAll(values);
                mHospitalListLoaded = true;
                checkAllLoaded();
            }
            
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(TAG, strMsg);
                mHospitalListLoaded = true;
                checkAllLoaded();
            }; 
        });
    }

    /**
     * Same endpoint again with type "6". The results go into the diagnosis list.
     */
    private void loadDiagnosisList() {
        HttpParams params = new HttpParams();
        params.put("type", "6");
        String url = AppConfig.getInstance().getServerPath() + "/api/data";
        mHttp.get(url, params, new HttpCallBack() {
            public void onSuccess(String t) { 
                super.onSuccess(t);
                String content = HttpUtils.getTextResponse(t);
                List<KeyValuePair> values = GlobalDataParser.parseAllValue(content);
                for (int i = 0; i < values.size(); i++) {    //循环将所有值取出显示在LOG日志里
                    Log.i("TAG病种" + i, values.get(i).getKey() + "=key  <---->   value= "
                            + values.get(i).getValue());
                }
                mUserDiagnosisList.addAll(values);
                mUserDiagnosisListLoaded = true;
                checkAllLoaded();
            }
            
            // A failure still sets the flag, so onFinish can fire with this list empty.
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(TAG, strMsg);
                mUserDiagnosisListLoaded = true;
                checkAllLoaded();
            }; 
        });
    }


    /**
     * Fetches user titles from a fixed URL and parses them with parseValues, like the department
     * list.
     */
    private void loadUserTitleList() {
        HttpParams params = new HttpParams();
        String url = "http://www.yyt-data.example/api/data/utitle";
        mHttp.get(url, params, new HttpCallBack() {
            public void onSuccess(String t) { 
                super.onSuccess(t);
                String content = HttpUtils.getTextResponse(t);
                List<KeyValuePair> values = GlobalDataParser.parseValues(content);
                for (int i = 0; i < values.size(); i++) {    //循环将所有值取出显示在LOG日志里
                    Log.i("TAG1values" + i, values.get(i).getKey() + "=key  <----" +
                            ">   value " + values.get(i).getValue());
                }
                mUserTitleList.addAll(values);
                mUserTitleListLoaded = true;
                checkAllLoaded();
            }

            // A failure logs the message and still sets the flag, so onFinish can fire with this
            // list empty.
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(TAG, strMsg);
                mUserTitleListLoaded = true;
                checkAllLoaded();
            };
        });
    }

}
