/*
 * A modal file chooser dialog for opening a file, saving a file or picking a directory. The
 * constructor parses the filter string and a default file name. onCreate builds the view and lists
 * the external storage root. List clicks and the Back button move the shared m_strPath up or down
 * the tree and post m_RunAdd to refill the list. DoModel shows the dialog and spins a nested
 * message loop until EndDialog ends it, then returns the result code; getPath then gives the
 * chosen path.
 */
package com.briletor.plugin.android;

import android.app.Dialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briletor.plugin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives one modal session: call DoModel, then read getPath and the returned code (1 for OK, 0 for
 * Cancel).
 */
class pgSysFileDialog extends Dialog implements View.OnClickListener {
	public final static int TYPE_Open = 0;
	public final static int TYPE_Save = 1;
	public final static int TYPE_Dir = 2;
	
	
	/**
	 * Row from the layout that receives either the current-path label (Open and Dir) or the
	 * file-name edit box (Save).
	 */
	private LinearLayout m_Layout;
	private EditText m_editFileName;
	private TextView m_txtCurPath;
	private Button m_btnBack;
	private Button m_btnOK;
	private Button m_btnCancel;
	private ListView m_lsView;
	
	private ArrayAdapter<String> m_Adapter;	
	/**
	 * Backing list of the adapter; m_RunAdd refills it in place so the adapter keeps seeing the
	 * same object.
	 */
	private ArrayList<String> m_arrList = new ArrayList<String>();
	
	/**
	 * Set only while DoModel runs; EndDialog posts to it, so EndDialog needs DoModel to have
	 * started first.
	 */
	private Handler m_Handler = null;
	private int m_iResult = 0;
	private int m_iType = TYPE_Save;
	/**
	 * Holds the default file name until onCreate copies it into the edit box, then holds the
	 * browsed path, the final chosen path, or "" after Cancel.
	 */
	private String m_strPath;
	private String[] m_arrFileExt = null;		//允许的文件类型列表
	private String m_strExt = ""; 				//SaveFile 时使用的扩展名
	
	Context m_Context;
	
	public pgSysFileDialog(Context context, int iType, String strPath, String strFilter, String strExtendName)
	{
		super(context, R.style.pgFileDialog);
		
		Log.d("pgnpp", "pgSysFileDialog");
		
		//保存对话框类型
		m_iType = iType;	
		
		//解析默认路径，只保留文件名部分
		int iIndex = strPath.lastIndexOf('/');
		// For example, "/sdcard/docs/a.txt" keeps only "a.txt" as the default name.
		if (iIndex>=0)
		{
			m_strPath = strPath.substring(iIndex + 1);	//保留文件名部分
		}
		else
		{
			m_strPath = strPath;
		}
		
		//解析文件类型列表
		m_arrFileExt = ParseFilter(strFilter);
		
		//保存默认扩展名
		if (!strExtendName.equals(""))
		{
			m_strExt = strExtendName;
		}
		else
		{
			// With no explicit extension, Save uses the first filter entry, e.g. ".txt" from
			// "Text|*.txt||All|*.*".
			if (m_arrFileExt.length>0)
			{
				m_strExt = m_arrFileExt[0];
			}
		}
		
		//保存Context
		m_Context = context;
	}
	
	public String getPath()
	{
		Log.d("pgnpp", String.format("pgSysFileDialog. path=%s", m_strPath));
		return m_strPath;
	}
	
	/**
	 * Splits on "||" and keeps what follows "|*" in each part. For example, "Text|*.txt||All|*.*"
	 * gives [".txt", ".*"]. A part without "|*" is kept whole, and the result always has at least
	 * one entry.
	 */
	private String[] ParseFilter(String strFilter)
	{
		ArrayList<String> arrExtend = new ArrayList<String>();
		
		//分解过程
		int iIdx = 0;
		while (true)
		{
			int iPos = strFilter.indexOf("||", iIdx);
			String strExt;
			if (iPos<0)
			{
				//最后一项
				strExt = strFilter.substring(iIdx);
			}
			else
			{
				strExt = strFilter.substring(iIdx, iPos);
			}
			
			//去掉前面的*号
			int iPos2 = strExt.indexOf("|*");
			if (iPos2>=0)
			{
				strExt = strExt.substring(iPos2 + 2);
			}
			
			arrExtend.add(strExt);
			
			if (iPos<0)
			{
				break;
			}
			else
			{
				// Skip both characters of the "||" separator.
				iIdx = iPos + 2;
			}
		}
		
		return arrExtend.toArray(new String[0]);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        Log.d("pgnpp", "pgSysFileDialog.onCreate 0");
                
        try
        {
        	String strPackageName = "com.briletor.plugin";
			Context pgContext = null;
			try 
			{
				// Resources such as the layout and strings are loaded through the plugin package's
				// context; if that context cannot be created, the dialog's own context is used
				// instead.
				pgContext = m_Context.createPackageContext(strPackageName, Context.CONTEXT_IGNORE_SECURITY);
			} 
			catch (Exception e1) 
			{
				pgContext = m_Context;
			}
			
			
        	//设置对话框标题
        	if (m_iType == TYPE_Open) setTitle(pgContext.getString(R.string.OpenFile));
        	else if (m_iType == TYPE_Save) setTitle(pgContext.getString(R.string.SaveFile));
        	else setTitle(pgContext.getString(R.string.OpenDir));
		
    		//从xml配置文件中取得布局
	        XmlResourceParser parser = pgContext.getResources().getLayout(R.layout.filedlg);
	        
            LayoutInflater inflate = (LayoutInflater) pgContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The view is inflated from a parser taken from pgContext's resources, so the layout
            // comes from that package.
            View view = inflate.inflate(parser, null);
            setContentView(view);

            Log.d("pgnpp", "pgSysFileDialog.onCreate 2");
            
            //配置当前路径及文件名行
			m_Layout = (LinearLayout)this.findViewById(R.id.FileChooserDirLayout);
			if (m_iType == TYPE_Open || m_iType == TYPE_Dir)
			{
				Log.d("pgnpp", "pgSysFileDialog.onCreate 7");
				//生成当前路径显示文本框
				m_txtCurPath = new TextView(pgContext);
				m_txtCurPath.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				m_txtCurPath.setPadding(2, 0, 2, 0);
				m_txtCurPath.setText(getSDPath());
				
				//添加到布局中
				m_Layout.addView(m_txtCurPath);
			}
			else if (m_iType == TYPE_Save)
			{
				Log.d("pgnpp", "pgSysFileDialog.onCreate 8");
				//生成文件名编辑框
				m_editFileName = new EditText(pgContext);
				m_editFileName.setWidth(240);
				m_editFileName.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
				m_editFileName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				m_editFileName.setPadding(2, 0, 2, 0);
				m_editFileName.setText(m_strPath);
				
				//添加到布局中
				m_Layout.addView(m_editFileName);
			}
            
            Log.d("pgnpp", "pgSysFileDialog.onCreate 3");
            
        	//向上一层按钮
        	m_btnBack = (Button)this.findViewById(R.id.FileChooserBackBtn);
        	m_btnBack.setText(pgContext.getString(R.string.BtnBack));
        	m_btnBack.setOnClickListener(this);        	
            
        	Log.d("pgnpp", "pgSysFileDialog.onCreate 1");
        	        			
			//列表数据
    		m_strPath = getSDPath();		//默认显示根目录
			// The cast holds because getDirs builds an ArrayList.
			m_arrList = (ArrayList<String>)getDirs(m_strPath);
            m_Adapter = new ArrayAdapter<String>(pgContext, android.R.layout.simple_list_item_1, m_arrList);
            
            m_lsView = (ListView)this.findViewById(R.id.FileChooserDirList);
            m_lsView.setAdapter(m_Adapter);
    		m_lsView.setOnItemClickListener(m_lvList);       	        	
			
        	Log.d("pgnpp", "pgSysFileDialog.onCreate 4");
        	
        	//OK按钮
        	m_btnOK = (Button)this.findViewById(R.id.FileChooserOkBtn);
        	m_btnOK.setText(pgContext.getString(R.string.BtnOK));
        	m_btnOK.setOnClickListener(this);
        	
        	Log.d("pgnpp", "pgSysFileDialog.onCreate 5");
        	
    		//Cancel按钮
        	m_btnCancel = (Button)this.findViewById(R.id.FileChooserCancelBtn);
        	m_btnCancel.setText(pgContext.getString(R.string.BtnCancel));
        	m_btnCancel.setOnClickListener(this);        	
        }
        catch (Exception e)
        {
        	// Any failure skips the remaining setup steps, so later widgets may stay null.
        	Log.d("pgnpp", "Exception");
        }
        
        Log.d("pgnpp", "pgSysFileDialog.onCreate 9");
    }
       
	/**
	 * Lists directories by their last path segment, and files whose path ends with a filter
	 * extension, compared ignoring case; ".*" matches every file. For example, "Notes.TXT" matches
	 * ".txt" because its last four characters compare equal ignoring case. Order follows
	 * listFiles.
	 */
	private List<String> getDirs(String str) 
	{ 
	    List<String> d1 = new ArrayList<String>();
	    File pFile = new File(str);
	    File[] fileList = pFile.listFiles();
	    if (fileList!=null)
	    {
	    	for (File curFile : fileList) 
	    	{
	    		if (curFile.isDirectory())
	    		{
	    			String dirs = curFile.toString();
	    			if (dirs.endsWith("/"))
	    			{
	    				dirs = dirs.substring(0, dirs.length() - 1);
	    			}
	    			d1.add(dirs.substring(dirs.lastIndexOf("/")+1,dirs.length()));
	    		}
	    		else if(curFile.isFile())
	    		{
	    			if (m_arrFileExt != null)
	    			{
		    			for (int i=0; i<m_arrFileExt.length; i++)
		    			{    			
		    				int iLen = m_arrFileExt[i].length();
		    				int iIdx = curFile.getPath().length() - iLen;
		    				String strSubStr = curFile.getPath().substring(iIdx);
		    				if (m_arrFileExt[i].equals(".*") || strSubStr.equalsIgnoreCase(m_arrFileExt[i]))
		    				{
		    					// The listed name is the file's own name within m_strPath.
		    					d1.add(curFile.getName());
		    					break;
		    				}
		    			 }	    				
	    			}
	    		}
	    	}
	    }
 
	    // An empty, unlistable or unreadable directory still shows ".." so the user can go up.
	    if(d1.size()==0)
	    {
	    	d1.add("..");
	    }
	    
	    return d1;
	} 
	
    @Override
    public void onClick(View view) 
    {
    	if (view.getId() == m_btnBack.getId())
    	{
    		m_strPath = getSubDir(m_strPath);
    		
    		if (m_iType == TYPE_Open || m_iType == TYPE_Dir)
    		{
    			m_txtCurPath.setText(m_strPath);	
    		}
    		final Handler handler = new Handler();
			handler.post(m_RunAdd);
    	}
    	else if (view.getId() == m_btnOK.getId())
    	{
    		if (m_iType == TYPE_Save)
    		{
    			String strName = m_editFileName.getText().toString();
    			// A file picked in the list leaves its own path in m_strPath, so Save goes back to
    			// its folder before appending the name.
    			if (new File(m_strPath).isFile())
    			{
    				m_strPath = getSubDir(m_strPath);
    			}
    			// A name without a dot gets the default extension: "/sdcard/docs" with "report"
    			// and ".txt" becomes "/sdcard/docs/report.txt".
    			if (strName.lastIndexOf(".") < 0)
    			{
        			m_strPath = m_strPath + "/" + strName + m_strExt;
    			}
    			else
    			{
    				m_strPath = m_strPath + "/" + strName;
    			}
    			
    			this.EndDialog(1);
    		}
    		else if (m_iType == TYPE_Open)
    		{
    			//判断是否文件是否存在
    			File file = new File(m_strPath);	
    			// OK does nothing until an existing file is selected, and in Dir mode until the
    			// path is an existing directory; the dialog stays open meanwhile.
    			if (file.isFile())
    			{
    				this.EndDialog(1);
    			}    				
    		}
    		else
    		{
    			//判断文件夹是否存在
    			File file = new File(m_strPath);	
    			if (file.isDirectory())
    			{
    				this.EndDialog(1);
    			}    				    			
    		}    		
    	}
    	else if (view.getId() == m_btnCancel.getId())
    	{
    		m_strPath = "";
    		
    		this.EndDialog(0);
    	}
    }
    
    /**
     * The handler's RuntimeException is what ends the nested loop in DoModel.
     */
    private void EndDialog(int iRet)
    {
    	m_iResult = iRet;
    	this.dismiss();
    	
        Message msg = m_Handler.obtainMessage();	//get an object
    	m_Handler.sendMessage(msg);
    }
    
    public int DoModel()
    {
    	// A no-argument Handler binds to the calling thread's Looper, so DoModel must run on a
    	// thread that has one.
    	m_Handler = new Handler() {
    	    public void handleMessage(Message msg) 
    	    {
    	    	//exit the MessageLoop
    	    	throw new RuntimeException();
    	    }
    	};
    	
    	super.show();

    	try 
    	{
    		//enter a new messageloop
            Looper.getMainLooper();
            // Blocks here while dialog events are dispatched, until the message from EndDialog
            // makes handleMessage throw; that exception is caught just below.
            Looper.loop();
        } 
    	catch(RuntimeException e)
        {
        }

    	m_Handler = null;
    	
    	return m_iResult;    	
    }    
        
    Runnable m_RunAdd = new Runnable()
    {
        public void run() 
        {   
            // The list is cleared and refilled rather than replaced, because the adapter holds
            // this exact list.
            m_arrList.clear();	      
            List<String> dirs = getDirs(m_strPath);
            for(int i=0;i<dirs.size();i++)
            { 
            	m_arrList.add(dirs.get(i));
            }
            
            m_Adapter.notifyDataSetChanged();
        }
    };
    
    private AdapterView.OnItemClickListener m_lvList = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
			String str = (String)parent.getItemAtPosition(position);
			
			if (str.equals(".."))
			{
				m_strPath = getSubDir(m_strPath);
			}
			else if (m_strPath.equals("/"))
			{
				// At the root, "/" plus "sdcard" gives "/sdcard" without a doubled slash.
				m_strPath += str;
			}
			else
			{
				//如果不是文件夹，则去掉文件名部分
				File file = new File(m_strPath);	
				if (file.isDirectory())
				{
					m_strPath = m_strPath + "/" + str;
				}
				else
				{
					// The current path is a previously picked file, so a click on a sibling swaps
					// the name: "/sdcard/a.txt" then "b.txt" gives "/sdcard/b.txt".
					m_strPath = getSubDir(m_strPath) + "/" + str;
				}
			}
			
			//打开显示的情况下，更新路径
			if (m_iType == TYPE_Open || m_iType == TYPE_Dir)
			{
				m_txtCurPath.setText(m_strPath);
			}
			
			File file = new File(m_strPath);	
			// Only directories refill the list; picking a file keeps the listing and leaves its
			// path in m_strPath for OK.
			if (file.isDirectory())
			{
				final Handler handler = new Handler();
				
				handler.post(m_RunAdd);
			}	
        }
    };
    
    /**
     * Returns the external storage directory when it is mounted, otherwise "/".
     */
    private String getSDPath()
    {
    	File sdDir = null;
    	boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);//判断sd卡是否存在
    	if (sdCardExist)   
    	{                               
    		sdDir = Environment.getExternalStorageDirectory();//获取跟目录
    	}
    	 
    	if (sdDir == null)
    	{
    		return "/";
    	}
    	
    	return sdDir.toString(); 
    }

    /**
     * Drops one trailing slash, then cuts at the last "/": "/sdcard/docs/" gives "/sdcard", while
     * "/sdcard" or a name with no slash gives "/".
     */
    private String getSubDir(String str)
    {
		String strPath;    	
    	
		if (str.endsWith("/"))
		{
			str = str.substring(0, str.length() - 1);
		}
		
		int iIdx = str.lastIndexOf("/");
		if(iIdx > 0){ //如果index==0的话，则返回/
			strPath = str.substring(0, iIdx);
		}
		else
		{
			strPath = "/";
		}
		
		return strPath;
    }
}
