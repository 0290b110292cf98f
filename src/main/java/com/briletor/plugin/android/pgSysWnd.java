/*
 * A SurfaceView that native code drives in one of three exclusive modes chosen by m_iType: camera
 * preview capture, display of video frames, or a whiteboard. Native code calls SetParam for the
 * window ID and board size, then CameraOpen, VideoAttach or BoardAttach, each of which acts only
 * while the type is TYPE_Null. Surface callbacks record the window size and the board-to-window
 * scale, and start or stop the camera. Camera frames go to native through onPreviewFrame, and
 * video frames arrive as an int pixel buffer that VideoBitmap draws. The whiteboard keeps strokes
 * in the off-screen bitmap m_Bmp at board resolution: local stroke events reach EventProc with
 * codes 17–19 (the codes onTouchEvent sends to native), remote strokes arrive through BoardDraw,
 * and each update copies m_Bmp onto the surface scaled to the window.
 */
package com.briletor.plugin.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.FileOutputStream;
import java.util.List;

/**
 *
 * 窗口实现。
 *
 */
public class pgSysWnd extends SurfaceView 
	implements Camera.PreviewCallback, SurfaceHolder.Callback 
{
	/**
	 * Values of m_iType. A window is in exactly one mode, and every attach or open method requires
	 * TYPE_Null before it switches.
	 */
	private static final int TYPE_Null = 0;
	private static final int TYPE_Camera = 1;
	private static final int TYPE_Video = 2;
	private static final int TYPE_Board = 3;

	/**
	 * Values of m_iVideoFillMode used by VideoBitmap to pick the destination rectangle. Any value
	 * other than 0 or 1 behaves like SrcFitDst and stretches the frame to the whole window.
	 */
	private static final int VIDEO_BITMAP_DstInSrc 	= 0;				//目的图在源图内。视频按比例缩放铺满窗口，超出窗口的部分被裁掉。
	private static final int VIDEO_BITMAP_SrcInDst 	= 1;				//源图大于目的图。视频尺寸大于窗口尺寸，全部视频显示在窗口中，若窗口比例与视频比例不一致时，控件的4边可能无法填满。
	private static final int VIDEO_BITMAP_SrcFitDst = 2;				//源图经缩放适应到目的图。这种情况下用户看到的视频始终是全屏显示。视频宽按窗口调整。
	
	/**
	 * Values of m_iVideoMode. VideoClean only paints in GUI mode, and VideoModeGL is the only
	 * method that sets OpenGL or GUI.
	 */
	private static final int VIDEO_MODE_Unknown 	= 0;
	private static final int VIDEO_MODE_OpenGL 		= 1;
	private static final int VIDEO_MODE_GUI 		= 2;

	private int  	m_iType	    	= 0;		//窗口类型。可取值：0-无；1-摄像头；2-视频；3-白板；
	
	private int  	m_iWndID			= 0;		//C代码窗口ID。
	private int  	m_iExtID			= 0;		//扩展窗口ID。
	/**
	 * Gates whiteboard input. EventProc, BoardDraw and onTouchEvent do nothing while this is 0,
	 * and BoardReport only forwards points when it is nonzero.
	 */
	private int  	m_iProc				= 0;		//窗口过程处理开关。0-无效；1-有效；
	/**
	 * Created in the constructor without an explicit Looper, so it is bound to the looper of the
	 * thread that builds the view. Every Post* method and EventPost queues work on that thread.
	 */
	private Handler m_Handler			= null;		//消息和任务处理。
	
	/*********************************************************************************/
	private int 	m_iCameraPixBytes	= 0;		//每像素字节数。
	private int 	m_iCameraWidth		= 0;		//摄像头宽（像素）。
	private int 	m_iCameraHeight 	= 0;		//摄像头高（像素）。
	private int 	m_iCameraFrmRate 	= 0;		//摄像头帧率（fps）。
	private int 	m_iCameraRotate 	= 0;		//摄像头旋转角度。
	/**
	 * Compared directly with Camera.CameraInfo.facing in CameraDevice, so it holds a facing value
	 * rather than a camera index.
	 */
	private int 	m_iCameraNo 		= 0;		//摄像头编号。0为后摄像头；1为前摄像头；
	/**
	 * Stays -1 until CameraDevice picks a device. After that it holds the facing actually opened,
	 * which can differ from m_iCameraNo when CameraDevice falls back.
	 */
	private int 	m_iCameraFacing 	= -1;		//当前摄像头编号。
	private Camera 	m_Camera 			= null;		//摄像头对象。
	private int		m_iCameraFormat		= -1;		//当前摄像头图像数据格式（ImageFormat）。-1为无效。
	/**
	 * Open and close results are read back through CameraGetStatus because the camera starts
	 * asynchronously in surfaceChanged, not inside CameraOpen.
	 */
	private int		m_iCameraStaOpen	= 0;		//打开设备状态。0-无效；1-成功；-1-失败；
	private int		m_iCameraStaClose	= 0;		//关闭设备状态。0-无效；1-成功；-1-失败；
	
	/*********************************************************************************/
	private int			m_iWidth			= 0;		//白板宽度（像素）。
	private int			m_iHeight			= 0;		//白板高度（像素）。
	private int			m_iWndWidth			= 0;		//窗口宽度（像素）。
	private int			m_iWndHeight		= 0;		//窗口高度（像素）。
	/**
	 * Board size divided by window size, set in surfaceChanged. Touch coordinates are multiplied
	 * by it, and the board bitmap is drawn with the canvas scaled by its inverse.
	 */
	private float		m_fScaleX			= 1.0f;		//x方向缩放比例。
	private float		m_fScaleY			= 1.0f;		//y方向缩放比例。
	private Bitmap		m_Bmp				= null;		//白板绘图缓存。
	private PorterDuffXfermode m_ModeXOR	= null;		//画笔叠加模式--XOR；
	private PorterDuffXfermode	m_ModeSRC	= null;		//画笔叠加模式--SRC；

	/*********************************************************************************/
	private Bitmap		m_BmpVideo			= null;		//窗口绘图缓存。
	private Paint		m_PaintVideo		= null;		//窗口绘图画笔。
	private Rect		m_RectVideo			= null;		//窗口绘图区矩形。
	private int			m_iVideoFillMode	= 0;		//填充模式。
	/**
	 * Set to 4 whenever the video size or fill mode changes. VideoBitmap then clears the canvas to
	 * black on that many following frames before drawing.
	 */
	private int			m_iVideoFillCount	= 0;		//剩余填充背景次数。
	private int			m_iVideoWidth		= 0;		//视频宽度（像素）。
	private int			m_iVideoHeight		= 0;		//视频高度（像素）。
	private int			m_iVideoMode		= 0;		//控件模式。0-未确定；1-OpenGL；2-GUI；
	private int			m_iVideoHasSurface	= 0;		//Video窗口句柄状态。0-无效；1-有效；
	/**
	 * Public so the frame producer can fill it with packed pixels. VideoBitmap reads it row by row
	 * with a stride of the video width.
	 */
	public int[]		m_iVideoImgBuffer	= null;		//图片缓存区。
	public int			m_iVideoImgSize		= 0;		//图片缓冲区大小。

	/*********************************************************************************/
	private int			m_iLclShape			= 0;		//本地画笔形状。
	private int			m_iLclColor			= 0;		//本地画笔颜色（ARGB）。
	private int			m_iLclWidth			= 0; 		//本地画笔宽度（像素）。
	private int			m_iLclType			= 0;		//本地画笔类型。
	private int			m_iRmtShape			= 0;		//远程画笔形状。
	private int			m_iRmtColor			= 0;		//远程画笔颜色（ARGB）。
	private int			m_iRmtWidth			= 0; 		//远程画笔宽度（像素）。
	private int			m_iRmtType			= 0; 		//远程画笔类型。
	
	/*******************************************************/
	//鼠标处理。
	private int			m_iPosDownX			= 0;		//鼠标点下时位置。
	private int			m_iPosDownY			= 0;
	private int			m_iPosPrevX			= 0;		//上次坐标。
	private int			m_iPosPrevY			= 0;
	/**
	 * (0,0) means that no remote pen point or remote pointer is currently drawn. A real point at
	 * the origin is therefore treated as absent.
	 */
	private int			m_iPosLastX			= 0;		//最后一次画指针坐标。
	private int			m_iPosLastY			= 0;
	/**
	 * Position of the locally drawn pointer marker, again with (0,0) meaning that none is shown.
	 */
	private int			m_iPosTempX			= 0;		//临时记录位置。
	private int			m_iPosTempY			= 0;
	/**
	 * Flat x,y pairs. The handlers flush at 8 points, so they use at most 16 of the 128 ints.
	 */
	private int[]		m_iPntInput			= new int[128];//本地输入点队列。
	private int			m_iPntInd			= 0;		//本地输入点数。
	private int			m_iMouseStatus		= 0;		//鼠标状态。0-弹起；1-按下；
	private int			m_iMouseTrack		= 0;		//跟踪鼠标。0-不跟踪；1-跟踪；

	/**
	 *
	 * 构造函数。
	 *
	 */
	public pgSysWnd(Context context)
	{
		super(context);
		try {
			// Each queued Message carries what, arg1 and arg2, which are forwarded unchanged to
			// the native window procedure on this Handler's thread.
			m_Handler = new Handler() {
				@Override
			    public void handleMessage(Message msg) 
				{
					try {
						//在Handler里回调C代码。
						pgSysJNI.WndEventProc(m_iWndID, (int)msg.what, (int)msg.arg1, (int)msg.arg2);
					} catch (Exception ex) {
						Log.d("pgnpp", "handleMessage Exception");
					}
				}
			};		
			
			//画笔叠加模式；
			m_ModeXOR = new PorterDuffXfermode(PorterDuff.Mode.XOR);
			// XOR is used for rubber-band previews and pointer markers, and SRC for the final
			// committed outline on mouse-up.
			m_ModeSRC = new PorterDuffXfermode(PorterDuff.Mode.SRC);

			//获取窗口句柄并设置缓冲区类型为PUSH类型。
			SurfaceHolder holder = getHolder();
			// Sets the push-buffer type here; CameraClose switches the holder back to
			// SURFACE_TYPE_NORMAL.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			//设置回调函数。
			holder.addCallback(this);
			//设置窗口可聚焦。否则无法响应用户键盘动作。
			this.setFocusable(true);
		} catch (Exception ex) {
			Log.d("pgnpp", "pgSysWnd: ex=" + ex.toString());
		}
	}
	
	/**
	 *
	 * 设置参数。
	 *
	 */
	public void SetParam(int iWndID, int iWidth, int iHeight)
	{
		// Must run before the board is used, because InitBitmap sizes m_Bmp from m_iWidth and
		// m_iHeight and surfaceChanged derives the scale from them.
		Log.d("pgnpp", String.format("SetParam, iWndID=%d, iWidth=%d, iHeight=%d", iWndID, iWidth, iHeight));
		
		//保存C代码窗口ID。
		m_iWndID	= iWndID;
		//记录窗口尺寸。
		m_iWidth	= iWidth;
		m_iHeight	= iHeight;
	}
	
	/**
	 *
	 * 设置大小。
	 *
	 */
	public void SetSize(int iWidth, int iHeight)
	{
		// Only updates the stored board size. An existing m_Bmp and the scale factors keep their
		// old values until the bitmap is released and the surface changes.
		m_iWidth	= iWidth;
		m_iHeight	= iHeight;
	}
	
	/**
	 *
	 * 获取窗口大小。高16位为宽，低16位为高。
	 *
	 */
	public int GetSize()
	{
		// Packs width into the high 16 bits and height into the low 16. For example, 640x480 gives
		// 0x02800000 | 0x01E0 = 0x028001E0. Sizes above 65535 lose their upper bits.
		int iWidth	= (m_iWidth << 16) & 0xFFFF0000;
		int iHeight	= m_iHeight & 0x0000FFFF;
		
		return iWidth | iHeight;
	}
	
	/**
	 *
	 * 提交任务。
	 *
	 */
	public boolean PostRunnable(Runnable run, int delay)
	{
		// Returns true only when the Handler accepted the runnable. It does not report whether the
		// runnable later ran successfully.
		boolean	bRet	= false;
		try {
			// A zero or negative delay posts for immediate execution instead of calling
			// postDelayed.
			if(delay > 0) {
				if(m_Handler.postDelayed(run, delay)) {
					bRet = true;
				}
			} else {
				if(m_Handler.post(run)) {
					bRet = true;
				}
			}
		} catch (Exception ex) {
			Log.d("pgnpp", "PostRunnable Exception");
		}	
		return bRet;
	}

	/**
	 *
	 * 提交Clean任务。
	 *
	 */
	public void PostClean()
	{
		// Dropping m_Bmp makes the next InitBitmap create a fresh white board. The runnable only
		// queues, so it sees whatever m_iType holds when it runs, not when it was posted.
		this.PostRunnable( new Runnable() {
			public void run() {
				//释放缓存；
				if(m_Bmp != null) {
					m_Bmp = null;
				}

				// In camera mode the preview owns the surface, so no canvas is locked for it.
				if(m_iType != TYPE_Camera) {
					//在Handler线程中执行，onDrawProc可直接调用。
					SurfaceHolder holder = getHolder();
					Canvas canvas = holder.lockCanvas();
					if(canvas != null) {
						onDrawProc(canvas);
						//解锁画布，并把内容送到控件上。
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}, 0 );
	}
	
	/**
	 *
	 * 提交Draw任务。
	 *
	 */
	public void PostDraw()
	{
		// Repaints the background through onDrawProc on the Handler thread. For a board,
		// onDrawProc also sends draw code 16 to native.
		this.PostRunnable( new Runnable() {
			public void run() {
				if(m_iType != TYPE_Camera) {
					//在Handler线程中执行，onDrawProc可直接调用。
					SurfaceHolder holder = getHolder();
					Canvas canvas = holder.lockCanvas();
					if(canvas != null) {
						onDrawProc(canvas);
						//解锁画布，并把内容送到控件上。
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}, 0 );
	}
	
	/**
	 *
	 * 事件提交。
	 *
	 */
	public int EventPost(int iMsg, int i1, int i2)
	{
		int		iRet	= 0;
		try {
			boolean	bOk	= false;
			//通过创建Message对象，在handler中回调C代码；
			Message msg = Message.obtain(m_Handler, iMsg, i1, i2, this);
			bOk = m_Handler.sendMessage(msg);
			if(bOk) {
				iRet = 1;
			}
					
		} catch (Exception ex1) {
			Log.d("pgnpp", "EventPost Exception");
		}
		
		return iRet;
	}
	
	/**
	 *
	 * 消息处理。
	 *
	 */
	public void EventProc(int iMsg, int iParam1, int iParam2)
	{
		// Local board events are applied to the off-screen bitmap and then copied to the screen.
		// Any other mode, or a board with processing off, ignores them.
		if((m_iProc != 0) && (m_iType == TYPE_Board)) {
			//获取画笔
			if(!InitBitmap()) {
				return ;
			}
			// A new Paint is built on every event, so an Xfermode set by one shape handler never
			// carries over to the next event.
			Paint paint = NewPaint(m_iLclColor, m_iLclWidth, m_iLclType);
			switch(iMsg) {
			// Code 16 changes nothing in the bitmap and only falls through to the repaint below.
			case 16:	//绘制。
				break;
			case 17:	//鼠标按下。
				LclMouseDown(paint, iParam1, iParam2);
				break;
			case 18:	//鼠标弹起。
				LclMouseUp(paint, iParam1, iParam2);
				break;
			case 19:	//鼠标移动。
				LclMouseMove(paint, iParam1, iParam2);
				break;
			default:
				// Unknown codes return without repainting.
				return ;
			}

			SurfaceHolder holder = getHolder();
			Canvas canvas = holder.lockCanvas();
			if(canvas != null) {
				// The bitmap is in board coordinates, so the canvas is scaled by the inverse
				// ratio. For example, a 1280x720 board on a 640x360 window gives scale 2, so the
				// canvas scale is 0.5.
				canvas.scale(1.0f / m_fScaleX, 1.0f / m_fScaleY);
				canvas.drawBitmap(m_Bmp, 0.0f, 0.0f, null);
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 *
	 * 摄像头。打开摄像头。
	 *
	 */
	public void CameraOpen(int iExtID, int iPixBytes, int iWidth, int iHeight, 
							int iFrmRate, int iRotate, int iCameraNo)
	{
		Log.d("pgnpp", "CameraOpen, iWidth=" + iWidth + ", iHeight=" + iHeight + 
		", iFrmRate=" + iFrmRate +", iRotate="+ iRotate + ", iCameraNo=" + iCameraNo);
		// Only a window in TYPE_Null can become a camera. Otherwise the open status becomes -1
		// immediately.
		if(m_iType == TYPE_Null) {
			this.m_iExtID	= iExtID;
			// Processing stays off in camera mode, so touch events are ignored while the preview
			// runs.
			this.m_iProc	= 0;
			this.m_iType	= TYPE_Camera;
			
			m_iCameraPixBytes	= iPixBytes;
			m_iCameraWidth		= iWidth;
			m_iCameraHeight		= iHeight;
			m_iCameraFrmRate	= iFrmRate;
			m_iCameraRotate		= iRotate;
			m_iCameraNo			= iCameraNo;
			m_iCameraFacing		= -1;		//初始化为无效。在surfaceChanged中处理。

			// Hiding and re-showing the view destroys and recreates its surface. The camera is
			// then started in surfaceChanged, which sets m_iCameraStaOpen to 1 or -1.
			if(getVisibility() != View.GONE) {
				//设置为不可见。在surfaceDestroyed中会停止摄像头，所以这里是为了后续重新设置为可视的时候，能重新回调surfaceChanged。
				setVisibility(View.GONE) ;
			}
			//setVisibility会触发surfaceDestroyed和surfaceChanged回调。
			setVisibility(View.VISIBLE);
		} else {
			m_iCameraStaOpen	= -1;
		}
	}
	
	/**
	 *
	 * 摄像头。关闭摄像头。
	 *
	 */
	public void CameraClose()
	{
		Log.d("pgnpp", "CameraClose");
		// Hiding the view destroys its surface. surfaceDestroyed then stops the camera and sets
		// the close status to 1. If the view was already hidden, no callback will come, so the
		// status is set to -1 here.
		if(m_iType == TYPE_Camera) {
			if(getVisibility() != View.GONE) {
            	setVisibility(View.GONE);
			} else {
				//关闭摄像头。
				m_iCameraStaClose	= -1;
			}
            //关闭SurfaceView。
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);

			// The mode is reset right away, even though the camera release happens in the surface
			// callback.
			this.m_iExtID	= 0;
			this.m_iProc	= 0;
			this.m_iType	= TYPE_Null;
		} else {
			//关闭摄像头。
			m_iCameraStaClose	= -1;
		}
	}
	
	/**
	 *
	 * 摄像头。
	 *
	 */
	public void CameraSetStatus(int iOnOff, int iSta)
	{
		// A nonzero iOnOff selects the open status and zero selects the close status, mirroring
		// CameraGetStatus.
		if(iOnOff != 0) {
			//设置摄像头打开状态。
			m_iCameraStaOpen	= iSta;
		} else {
			//设置摄像头关闭状态。
			m_iCameraStaClose	= iSta;
		}
	}

	/**
	 *
	 * 摄像头。
	 *
	 */
	public int CameraGetStatus(int iOnOff)
	{
		// Returns 0 when nothing has happened yet, 1 on success and -1 on failure, as written by
		// CameraOpen, CameraClose, surfaceChanged and surfaceDestroyed.
		int		iStatus	= 0;
		
		if(iOnOff != 0) {
			//获取摄像头打开状态。
			iStatus = m_iCameraStaOpen;
		} else {
			//获取摄像头关闭状态。
			iStatus = m_iCameraStaClose;
		}
		
		return iStatus;
	}
	
	/**
	 *
	 * 摄像头。获取摄像头数据格式。
	 *
	 */
	public int CameraGetFormat()
	{
		// Returns -1 until CameraStart has read the actual preview format back, and again after
		// CameraStop.
		return m_iCameraFormat;
	}
	
	/**
	 *
	 * 摄像头。获取摄像头旋转角度。
	 *
	 */
	public int CameraGetRotate()
	{
		// For the front camera the angle is mirrored. For example, 90 becomes (360-90)%360 = 270
		// and 0 stays 0. Other facings return the configured angle as is.
		if(m_iCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - m_iCameraRotate) % 360;
		} else {
			return m_iCameraRotate;
		}
	}
	
	/**
	 *
	 * 摄像头。获取摄像头编号。
	 *
	 */
	public int CameraGetCameraNo()
	{
		// Returns the facing chosen in CameraDevice rather than the requested m_iCameraNo, or -1
		// before a device is chosen.
		return m_iCameraFacing;
	}
	
	/**
	 *
	 * 摄像头。获取摄像头朝向。0-背面摄像头；1-前面摄像头；
	 *
	 */
	public int CameraGetFacing()
	{
		// Anything other than the front facing, including -1 before opening, reports 0.
		if(m_iCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return 1;
		} else {
			return 0;
		}
	}
	
	/**
	 *
	 * 摄像头。启动摄像头。
	 *
	 */
	private boolean CameraStart(SurfaceHolder holder)
	{
		// Called from surfaceChanged, possibly several times for one open. An existing camera is
		// stopped and reconfigured instead of being reopened.
		Log.d("pgnpp", "CameraStart");
		try {
			//打开或者恢复摄像头；
			if(m_Camera == null) {
				m_Camera = CameraDevice(m_iCameraWidth, m_iCameraHeight, m_iCameraNo);
				if(m_Camera == null) {
					return false;
				}
			} else {
				m_Camera.stopPreview();
			}
	        //设置预览窗口；
	        m_Camera.setPreviewDisplay(holder);
	        
	        //设置摄像头参数；
	        Camera.Parameters Param = m_Camera.getParameters();

			//检查格式。
			int iFmtSel = -1;
			// Preference order for preview formats. The first entry here that the device supports
			// wins, whatever order the device lists them in.
			int iFmtAll[] = {ImageFormat.NV21, ImageFormat.NV16, ImageFormat.YUY2, ImageFormat.YV12};
			List<Integer> List = m_Camera.getParameters().getSupportedPreviewFormats();
			for (int i = 0; i < List.size(); i++) {
				Log.d("pgnpp", "CameraStart: Format=" + List.get(i));
			}
			//找到期望格式。
			for (int i = 0; i < iFmtAll.length; i++) {
				for (int j = 0; j < List.size(); j++) {
					// Comparing an int with the List's Integer unboxes it, so this is a value
					// comparison.
					if (iFmtAll[i] == List.get(j)) {
						iFmtSel = iFmtAll[i];
						break;
					}
				}
				if (iFmtSel >= 0) {
					break;
				}
			}
			//设置格式。
			if (iFmtSel >= 0) {
				Log.d("pgnpp", "CameraStart: Param.setPreviewFormat, iFmtSel=" + iFmtSel);
				Param.setPreviewFormat(iFmtSel);
			} else {
				Log.d("pgnpp", "CameraStart: No validable preview format!");
			}

			//检查尺寸。
			Log.d("pgnpp", "CameraStart: Param.setPreviewSize: Width=" + m_iCameraWidth + ", Height=" + m_iCameraHeight);
			// CameraDevice already rejected devices without this exact preview size, so
			// setParameters should accept it.
			Param.setPreviewSize(m_iCameraWidth, m_iCameraHeight);

	        //检查帧率。选择与期望值最接近的帧率。
			int iRateWant = 1000 / m_iCameraFrmRate;
			int iRateSet = iRateWant;
			// Starts above any realistic difference, so the first supported rate always replaces
			// it. Later rates win only on a strictly smaller difference, so ties keep the earlier
			// rate.
			int iRateDiff = 65536;
			List = m_Camera.getParameters().getSupportedPreviewFrameRates();
			for (int i = 0; i < List.size(); i++) {
				int iRate = List.get(i);
				int iTemp = iRate - iRateWant;
				if (iTemp < 0) {
					iTemp = 0 - iTemp;
				}
				if (iTemp < iRateDiff) {
					iRateDiff = iTemp;
					iRateSet = iRate;
				}
				Log.d("pgnpp", "CameraStart: Rate=" + iRate);
			}
			Log.d("pgnpp", "CameraStart: Param.setPreviewFrameRate, iRateSet=" + iRateSet);
			Param.setPreviewFrameRate(iRateSet);

			//设置旋转角度。
			int iRotate = m_iCameraRotate;
			// Rotation is applied only when nonzero. The "rotation" parameter and the display
			// orientation both get the same angle.
			if(iRotate != 0) {
				Param.set("rotation", iRotate);
				Log.d("pgnpp", "CameraStart: Set preview orientation: " + iRotate);
				m_Camera.setDisplayOrientation(iRotate);
			}

        	//设置参数；
	        m_Camera.setParameters(Param);
	        Log.d("pgnpp", "CameraStart: setParameters");
	        
	        //设置预览回调；
	        m_Camera.setPreviewCallback(this);
        	Log.d("pgnpp", "CameraStart: setPreviewDisplay");
	         
	        //开始预览；
	        m_Camera.startPreview();
	        Log.d("pgnpp", "CameraStart: startPreview");

			// Reads back the format the device actually uses, which is what CameraGetFormat
			// reports and may differ from the requested one.
			m_iCameraFormat = m_Camera.getParameters().getPreviewFormat();
			if (m_iCameraFormat != iFmtSel) {
				Log.d("pgnpp", "CameraStart: Current format is no same to iFmtSel");
			}
			Log.d("pgnpp", "CameraStart: Current format=" + m_iCameraFormat);

			return true;
		} catch (Exception ex) {
			//关闭；
			Log.d("pgnpp", "CameraStart Exception=" + ex.toString());
			// Any failure during setup releases the camera, so the next attempt opens a new
			// device.
			CameraStop();
			
			return false;
		}  			
	}
	
	/**
	 *
	 * 摄像头。停止摄像头。
	 *
	 */
	private void CameraStop()
	{
		// Safe to call repeatedly. surfaceDestroyed calls it even when no camera was opened.
		if(m_Camera != null) {
			Log.d("pgnpp", "CameraStop");

			//取消订阅监听函数；
			m_Camera.setPreviewCallback(null);
			
			//停止预览；
			m_Camera.stopPreview();
			Log.d("pgnpp", "m_Camera.stopPreview");
			
			//释放摄像头；
			m_Camera.release();			
			m_Camera = null;

			// Marks the format as invalid again for CameraGetFormat.
			m_iCameraFormat = -1;
		}	
	}

	/**
	 *
	 * 摄像头。摄像头设备。
	 *
	 */
	private Camera CameraDevice(int iWidth, int iHeight, int iCameraNo)
	{
		Camera	camera	= null;
		Log.d("pgnpp", "CameraDevice");
		try {
			//查找设备。
			int		iCameraID	= -1;
			int		iCameraID0	= -1;
			// Takes the first camera whose facing equals iCameraNo. While scanning, it remembers
			// the first front-facing camera seen before any match as a fallback.
			for(int i = 0; i < Camera.getNumberOfCameras(); i++) {
				android.hardware.Camera.CameraInfo Info = new android.hardware.Camera.CameraInfo();
				android.hardware.Camera.getCameraInfo(i, Info);
				if (Info.facing == iCameraNo) {
					//一个面上有多个摄像头时，选择第一个。
					Log.d("pgnpp", "CameraDevice: Select iCameraNo=" + iCameraNo);
					iCameraID = i;
					break;
				}
				if ((iCameraID0 < 0) && (Info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)) {
					//选择前置摄像头用于容错。
					iCameraID0 = i;
				}
			}
			// When the requested facing is missing but a front camera exists, it opens that one
			// and records FRONT as the facing.
			if ((iCameraID < 0) && (iCameraID0 >= 0)) {
				//当无法取得配置的摄像头时，选择前置摄像头。
				Log.d("pgnpp", "CameraDevice: Select front camera.");
				iCameraID	= iCameraID0;
				iCameraNo	= Camera.CameraInfo.CAMERA_FACING_FRONT;
			}

			if (iCameraID >= 0) {
				camera	= Camera.open(iCameraID);
			}

			// If nothing was chosen, or open returned null, it tries the default camera and
			// records facing 0.
			if (camera == null) {
				camera	= Camera.open();
				iCameraNo	= 0;
			}

			if (camera == null) {
				Log.e("pgnpp", "CameraDevice: Open device failed.");
				return null;
			}
	        
			//检查尺寸。
			boolean	bFind	= false;
			// The requested preview size must appear exactly in the supported list. Otherwise the
			// device is released and null is returned, which makes CameraStart fail.
			List<Camera.Size> SizeList = camera.getParameters().getSupportedPreviewSizes();
			for(int i=0; i<SizeList.size(); i++)
			{
				Camera.Size Size	= SizeList.get(i);
				if(Size.width==iWidth && Size.height==iHeight) {
					bFind	= true;
					break;
				} else {
					Log.d("pgnpp", "CameraDevice: Not match size: width=" + Size.width + ", height=" + Size.height);
				}
			}
			if(!bFind) {
				Log.d("pgnpp", "CameraDevice: Not find valid size mode");
				camera.release();
				camera	= null;
			}

			// Set even when the size check released the camera, so CameraGetCameraNo can report a
			// facing after a failed open.
			m_iCameraFacing		= iCameraNo;
		} catch (Exception ex) {
			Log.e("pgnpp", "CameraDevice Exception=" + ex.toString());
			if(camera != null) {
				camera.release();
			}
            camera	= null;
		}
		
		return camera;
	}
	
	/**
	 *
	 * 成员函数。attach。
	 *
	 */
	public int VideoAttach(int iExtID, int iOnOff)
	{
		int		iRet	= 0;

		Log.d("pgnpp", "VideoAttach");
		// Attaching succeeds only from TYPE_Null. It stores the processing switch and resets the
		// video size and mode, so the next VideoBitmap sees a size change.
		if(m_iType == TYPE_Null) {
			//保存扩展窗口ID和处理开关。
			m_iExtID	= iExtID;
			m_iProc		= iOnOff;
			m_iType		= TYPE_Video;
			m_iVideoWidth		= 0;
			m_iVideoHeight		= 0;
			m_iVideoMode		= VIDEO_MODE_Unknown;

			iRet	= 1;
		}
		
		return iRet;
	}
	
	/**
	 *
	 * 成员函数。detach。
	 *
	 */
	public void VideoDetach()
	{
		Log.d("pgnpp", "VideoDetach");
		// Clears the screen first, because VideoClean only paints while the mode is still GUI; the
		// mode is reset afterwards.
		if(m_iType == TYPE_Video) {
			//清除窗口显示。
			VideoClean();

			//清除模式配置。
			m_iExtID	= 0;
			m_iProc		= 0;
			m_iType		= TYPE_Null;
			m_iVideoMode		= VIDEO_MODE_Unknown;
		}
	}

	/**
	 *
	 * 成员函数。初始化绘图对象。
	 *
	 */
	public boolean VideoInit(int iVideoWidth, int iVideoHeight)
	{
		boolean	bRet	= false;
		try {
			//PaintVideo
			if(m_PaintVideo == null) {
				m_PaintVideo = new Paint();
				m_PaintVideo.setAntiAlias(true);
				m_PaintVideo.setFilterBitmap(true);
			}

			//BmpVideo
			if(m_BmpVideo == null) {
				// RGB_565 has no alpha, so any alpha in the int pixels is dropped when setPixels
				// copies them in.
				m_BmpVideo = Bitmap.createBitmap(iVideoWidth, iVideoHeight, Bitmap.Config.RGB_565);
			}

			//RectVideo
			if(m_RectVideo == null) {
				m_RectVideo = new Rect(0, 0, iVideoWidth, iVideoHeight);
			}

			bRet	= true;
		} catch (Exception ex) {
			Log.d("pgnpp", "pgSysWnd.VideoInit: ex=" + ex.toString());
		}

		return bRet;
	}

	/**
	 *
	 * 成员函数。申请图片缓存区。
	 *
	 */
	public int VideoBufferAlloc(int iWidth, int iHeight)
	{
		int		iRet	= 0;
		try {
			if(m_iType != TYPE_Video) {
				return 0;
			}
			// Reallocates only when the pixel count changes. For example, 640x480 followed by
			// 480x640 keeps the same 307200-int buffer.
			int		iSize	= iWidth * iHeight;
			if(iSize != m_iVideoImgSize) {
				m_iVideoImgBuffer	= new int[iSize];
				m_iVideoImgSize		= iSize;
			}
			iRet	= 1;
		} catch (Exception ex) {
			Log.d("pgnpp", "pgSysWnd.VideoBufferAlloc: ex=" + ex.toString());
		}
		
		return iRet;
	}
	
	/**
	 *
	 * 成员函数。bitmap。
	 *
	 */
	public int VideoBitmap(int iVideoX, int iVideoY, int iVideoWidth, int iVideoHeight, int iVideoFillMode)
	{
		//判断类型和参数。
		if(m_iType != TYPE_Video) {
			return 0;
		}
		// Rejects frames larger than the current buffer, and returns 0 without touching the
		// surface.
		if(m_iVideoImgBuffer.length < (iVideoWidth * iVideoHeight)) {
			Log.d("pgnpp", "pgSysWnd.VideoBitmap: m_iVideoImgBuffer length invalid.");
			return 0;
		}

		//记录尺寸。
		if((iVideoWidth != m_iVideoWidth) || (iVideoHeight != m_iVideoHeight)) {
			m_iVideoWidth		= iVideoWidth;
			m_iVideoHeight		= iVideoHeight;
			m_iVideoFillCount	= 4;

			//释放BmpVideo，重新设置。
			m_BmpVideo = null;
		}
		if(m_iVideoFillMode != iVideoFillMode) {
			m_iVideoFillMode	= iVideoFillMode;
			m_iVideoFillCount	= 4;
		}

		//初始化。
		if (!VideoInit(iVideoWidth, iVideoHeight)) {
			return 0;
		}

		//渲染bitmap数据到缓存上。
		SurfaceHolder holder = null;
		Canvas canvas = null;
		try {
			holder = getHolder();
			if(holder == null) {
				return 0;
			}
			canvas = holder.lockCanvas();
			if(canvas == null) {
				return 0;
			}
			
			// After a size or mode change, the next four frames start from black, so areas the new
			// rectangle does not cover show black.
			if(m_iVideoFillCount > 0) {
				canvas.drawColor( Color.BLACK );
				m_iVideoFillCount -= 1;
			}

			//计算显示区域。
			int		iDstX	= 0, iDstY	= 0, iWidth = 0, iHeight = 0, iTemp1, iTemp2;
			if(m_iVideoFillMode == VIDEO_BITMAP_DstInSrc) {
				// Compares aspect ratios as integers scaled by 8. A window of 800x480 gives
				// 6400/480 = 13, and a 640x480 video gives 5120/480 = 10.
				iTemp1	= (m_iWndWidth << 3) / m_iWndHeight;
				iTemp2	= (m_iVideoWidth << 3) / m_iVideoHeight;
				// A window wider than the video fills the width and overflows vertically. For
				// 800x480 with 640x480, height = 800*480/640 = 600 and iDstY = (480-600)/2 = -60,
				// so 60 rows are cut at the top and bottom.
				if(iTemp1 > iTemp2) {
					iWidth = m_iWndWidth;
					iHeight = (int)((float)m_iWndWidth * m_iVideoHeight / m_iVideoWidth);
					iDstY = (m_iWndHeight - iHeight) / 2;
				} else if(iTemp1 < iTemp2) {
					iHeight = m_iWndHeight;
					iWidth = (int)((float)m_iWndHeight * m_iVideoWidth / m_iVideoHeight);
					iDstX = (m_iWndWidth - iWidth) / 2;
				} else {
					iWidth = m_iWndWidth;
					iHeight = m_iWndHeight;
				}
			} else if(m_iVideoFillMode == VIDEO_BITMAP_SrcInDst) {
				iTemp1	= (m_iWndWidth << 3) / m_iWndHeight;
				iTemp2	= (m_iVideoWidth << 3) / m_iVideoHeight;
				// A window wider than the video fits the height and centres horizontally. For
				// 800x480 with 640x480, width = 640 and iDstX = -((640-800)/2) = 80, leaving
				// 80-pixel bars on both sides.
				if(iTemp1 > iTemp2) {
					iHeight = m_iWndHeight;
					iWidth = (int)((float)m_iWndHeight * m_iVideoWidth / m_iVideoHeight);
					iDstX -= (iWidth - m_iWndWidth) / 2;
				} else if(iTemp1 < iTemp2) {
					iWidth = m_iWndWidth;
					iHeight = (int)((float)m_iWndWidth * m_iVideoHeight / m_iVideoWidth);
					iDstY -= (iHeight - m_iWndHeight) / 2;
				} else {
					iWidth = m_iWndWidth;
					iHeight = m_iWndHeight;
				}
			} else {
				iWidth = m_iWndWidth;
				iHeight = m_iWndHeight;
			}

			//绘图。
			m_BmpVideo.setPixels(m_iVideoImgBuffer, 0, m_iVideoWidth, 0, 0, m_iVideoWidth, m_iVideoHeight);
			//设置缩放矩形。
			m_RectVideo.set( iDstX, iDstY, iDstX + iWidth, iDstY + iHeight );
			//画位图数据；
			canvas.drawBitmap(m_BmpVideo, null, m_RectVideo, m_PaintVideo);
		} catch (Exception ex1) {
			Log.d("pgnpp", "pgSysWnd.VideoBitmap: ex=" + ex1.toString());
		}

		//解锁画布，并把内容送到控件上。
		if((holder != null) && (canvas != null)) {
			holder.unlockCanvasAndPost(canvas);
		}

		// Returns 1 once the canvas step is reached, even if drawing inside it failed.
		return 1;
	}

	/**
	 *
	 * 成员函数。清除。
	 *
	 */
	public void VideoClean()
	{
		SurfaceHolder holder = null;
		Canvas canvas = null;
		try {
			// In OpenGL mode the surface belongs to the GL renderer, so nothing is locked here.
			if(m_iVideoMode != VIDEO_MODE_GUI) {
				//若不是GUI模式，不做处理。
				return ;
			}

			holder = getHolder();
			canvas = holder.lockCanvas();
			if(canvas != null) {
				canvas.drawColor( Color.BLACK );
			}
		} catch (Exception ex) {
			Log.d("pgnpp", "pgSysWnd.VideoClean: ex=" + ex.toString());
		}
		if((holder != null) && (canvas != null)) {
			holder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * 成员函数。设置模式为OpenGL。
	 *
	 */
	public Surface VideoModeGL(int iOnOff)
	{
		Surface surface = null;
		try {
			// Nonzero requests the raw Surface for GL rendering. The mode falls back to GUI when
			// no surface exists, and the caller then receives null.
			if(iOnOff != 0) {
				surface = getHolder().getSurface();
				if(surface != null) {
					m_iVideoMode = VIDEO_MODE_OpenGL;
				} else {
					m_iVideoMode = VIDEO_MODE_GUI;
				}
			} else {
				// Switching GL off sets GUI mode before clearing, so VideoClean actually paints
				// black.
				m_iVideoMode = VIDEO_MODE_GUI;

				//清除。
				VideoClean();
			}

			Log.d("pgnpp", "pgSysWnd.VideoModeGL: iVideoMode=" + m_iVideoMode);
		} catch (Exception ex) {
			m_iVideoMode = VIDEO_MODE_GUI;
			Log.d("pgnpp", "pgSysWnd.VideoModeGL: ex=" + ex.toString());
		}

		return surface;
	}

	/**
	 * 成员函数。返回Video窗口句柄是否存在。若存在则可以调用GL。
	 *
	 */
	public int VideoHasSurface()
	{
		// Returns 1 between surfaceCreated and surfaceDestroyed, and 0 otherwise.
		return m_iVideoHasSurface;
	}

	/**
	 * 成员函数。attach。
	 *
	 */
	public int BoardAttach(int iExtID, int iOnOff)
	{
		int		iRet	= 0;
		
		Log.d("pgnpp", "BoardAttach");
		// Like VideoAttach, this works only from TYPE_Null. The queued redraw paints the board
		// background once the Handler runs.
		if(m_iType == TYPE_Null) {
			//保存扩展窗口ID和处理开关。
			m_iExtID	= iExtID;
			m_iProc		= iOnOff;
			m_iType		= TYPE_Board;

			//触发重绘。
			PostDraw();

			iRet	= 1;
		}
		
		return iRet;
	}
	
	/**
	 * 成员函数。detach。
	 *
	 */
	public void BoardDetach()
	{
		Log.d("pgnpp", "BoardDetach");
		// PostClean only queues the release and repaint. The type fields are reset right after the
		// post returns.
		if(m_iType == TYPE_Board) {
			//释放缓存。
			PostClean();

			m_iExtID	= 0;
			m_iProc		= 0;
			m_iType		= TYPE_Null;
		}
	}
	
	/**
	 * 成员函数。远程绘制。
	 *
	 */
	public int BoardDraw(int iShape, int iColor, int iWidth, int iType, int iStatus, float[] Point)
	{
		int		iRet	= 0;
		
		// Remote drawing is ignored unless the window is an active board with processing on.
		if((m_iProc == 0) || (m_iType != TYPE_Board)) {
			return 0;
		}

		
		Log.d("pgnpp", String.format("BoardDraw, iShape=%d, iColor=0x%x, iWidth=%d, iStatus=%d, PntSize=%d",
				iShape, iColor, iWidth, iStatus, Point.length));
			
		//获取画笔参数。
		if(!InitBitmap()) {
			return 0;	
		}
		// Forces full opacity. For example, 0x0000FF00 becomes 0xFF00FF00.
		m_iRmtColor	= iColor | 0xFF000000;
		m_iRmtWidth	= iWidth;
		m_iRmtType	= iType;
		Paint paint = NewPaint(m_iRmtColor, m_iRmtWidth, m_iRmtType);
		
		//根据类型选择绘制函数。
		Canvas canvas = new Canvas(m_Bmp);
		// When the previous remote shape was the pointer, its marker is redrawn with XOR and the
		// remembered position is cleared before the new shape is drawn. Any shape change also
		// forgets the last pen point.
		if(m_iRmtShape != iShape) {
			//形状改变时，清除上次指针；
			if(m_iRmtShape == 5) {
				RmtDrawPointer(canvas, paint, Point, false);
				// The XOR mode set by RmtDrawPointer would otherwise stay on the paint used for
				// the new shape.
				paint.setXfermode(null);
			}
			m_iPosLastX	= 0;
			m_iPosLastY	= 0;
		}
		m_iRmtShape	= iShape;	
		switch(iShape) {
		case 1:		//画笔。
			RmtDrawPen(canvas, paint, Point, iStatus);
			break;
		case 2:		//直线。
			RmtDrawLine(canvas, paint, Point);
			break;
		case 3:		//矩形。
			RmtDrawRectangle(canvas, paint, Point);
			break;
		case 4:		//椭圆形。
			RmtDrawEllipse(canvas, paint, Point);
			break;
		case 5:		//指针。
			RmtDrawPointer(canvas, paint, Point, true);
			break;
		default:
			// Unknown shapes return 1 without drawing or repainting.
			return 1;
		}

		// The remote stroke is drawn into m_Bmp first, then the whole bitmap is copied to the
		// screen at window scale.
		SurfaceHolder holder = getHolder();
		Canvas canvas2 = holder.lockCanvas();
		if(canvas2 != null) {
			canvas2.scale(1.0f / m_fScaleX, 1.0f / m_fScaleY);
			canvas2.drawBitmap(m_Bmp, 0.0f, 0.0f, null);
			holder.unlockCanvasAndPost(canvas2);
		}
		
		iRet	= 1;
		
		return iRet;
	}

	/**
	 * 成员函数。设置本地或远程笔迹属性。
	 *
	 */
	public int BoardSetShape(int iLocal, int iShape, int iColor, int iWidth, int iType)
	{
		int		iRet	= 1;
		
		Log.d("pgnpp", "BoardSetShape");

		//保存画笔参数。
		if(iLocal != 0) {
			m_iLclShape	= iShape;
			m_iLclColor	= iColor | 0xFF000000;
			m_iLclWidth	= iWidth;
			m_iLclType	= iType;
		} else {
			m_iRmtShape	= iShape;
			m_iRmtColor	= iColor | 0xFF000000;
			m_iRmtWidth	= iWidth;
			m_iRmtType	= iType;
		}
		
		return iRet;
	}

	/**
	 * 成员函数。设置光标。
	 *
	 */
	public int BoardSetCursor(int iID, String strCursor)
	{
		int		iRet	= 1;
		
		Log.d("pgnpp", "BoardSetCursor");
		
		return iRet;
	}
	
	/*
	 * 成员函数。保存。
	 */
	public int BoardSave(String strPath)
	{
		Log.d("pgnpp", String.format("BoardSave, strPath=%s", strPath));
		
        try {
        	FileOutputStream out = new FileOutputStream(strPath);
            // PNG output ignores the quality value. Returns 1 only when compression succeeds, and
            // any exception, including a missing board bitmap, yields 0.
            if(m_Bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
    			out.close();
            	return 1;
            } else {
            	out.close();
            	return 0;
            }
        } catch (Exception e) {
        }
		
		return 0;
	}	

	/*
	 * 成员函数。加载。
	 */
	public int BoardLoad(String strPath)
	{
		Log.d("pgnpp", String.format("BoardLoad, strPath=%s", strPath));
		
		Bitmap bmp = BitmapFactory.decodeFile(strPath);
		if(bmp != null) {
			// The decoded bitmap is copied as mutable ARGB_8888, because later strokes draw into
			// m_Bmp through new Canvas(m_Bmp). The loaded image replaces the board and keeps its
			// own size.
			m_Bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

			SurfaceHolder holder = getHolder();
			Canvas canvas = holder.lockCanvas();
			if(canvas != null) {
				canvas.scale(1.0f / m_fScaleX, 1.0f / m_fScaleY);
				canvas.drawBitmap(m_Bmp, 0.0f, 0.0f, null);
				holder.unlockCanvasAndPost(canvas);
				// Returns 1 only when the surface could be locked. The board is replaced even when
				// this returns 0.
				return 1;
			}
		}
		
		return 0;
	}
	
	/**
	 * 成员函数。上报函数。
	 *
	 */
	private void BoardReport(int iStatus, int[] Point, int PntSize)
	{
		if(m_iProc != 0) {
			// The window ID is passed as the first native argument along with the extended window ID.
			pgSysJNI.WndBoardOnReport(m_iWndID, m_iExtID, iStatus, Point, PntSize);
		}
	}

	/**
	 * 成员函数。初始化Bitmap。
	 *
	 */
	private boolean InitBitmap()
	{
		if(m_Bmp == null) {
			Log.d("pgnpp", "InitBitmap 0");
			// Created lazily at board size, in ARGB_8888, and filled white. Drawing methods call
			// this first, so m_Bmp is non-null after it returns true.
			m_Bmp = Bitmap.createBitmap(m_iWidth, m_iHeight, Bitmap.Config.ARGB_8888);
			if(m_Bmp == null) {
				Log.d("pgnpp", "InitBitmap false");
				return false;
			}
			//创建bitmap的画布，涂背景色。
			Canvas canvas = new Canvas(m_Bmp);
			Log.d("pgnpp", "InitBitmap drawRGB");
			canvas.drawRGB(255, 255, 255);
		}
		return true;
	}
	
	/**
	 * 成员函数。创建画笔。
	 *
	 */
	private Paint NewPaint(int iColor, int iSize, int iType)
	{
		// All shapes are outlines with round caps, and the width comes straight from the pen
		// settings in board pixels.
		Paint paint = new Paint();
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(iColor);
		paint.setStrokeWidth(iSize);
		paint.setStrokeCap(Paint.Cap.ROUND);
		
		return paint;
	}
	
	/**
	 * 成员函数。画笔。
	 *
	 */
	private void RmtDrawPen(Canvas canvas, Paint paint, float[] Points, int iStatus)
	{
		int		i, x0, y0, x1, y1;

		// Needs at least one x,y pair, because Points holds flat pairs.
		if(Points.length < 4) {
			return ;
		}
		
		// If a point was saved from the previous batch, the first segment joins it to Points[0].
		// Otherwise drawing starts at Points[0] and the loop begins at the second pair.
		if((m_iPosLastX == 0) && (m_iPosLastY == 0)) {
			//没有上一个点，从第一个点开始。
			x1 = (int)Points[0];
			y1 = (int)Points[1];
			i = 1;
		} else {
			//上一个点存在，从上一个点连线。
			x1 = m_iPosLastX;
			y1 = m_iPosLastY;
			i = 0;
		}

		//连线。
		for(; i < (Points.length / 2);  i++) {
			x0 = (int)Points[i * 2 + 0];
			y0 = (int)Points[i * 2 + 1];
			canvas.drawLine(x1, y1, x0, y0, paint);
			x1 = x0;
			y1 = y0;
		}
		
		//保存最后一个点位置。
		if(iStatus == 0) {
			m_iPosLastX	= x1;
			m_iPosLastY	= y1;
		} else {
			m_iPosLastX	= 0;
			m_iPosLastY	= 0;
		}
	}
	
	/**
	 * 成员函数。画直线。
	 *
	 */
	private void RmtDrawLine(Canvas canvas, Paint paint, float[] Points)
	{
		// Line, rectangle and ellipse each need exactly two corner points as four floats, and any
		// other count draws nothing.
		if(Points.length != 4) {
			return ;
		}
		
		canvas.drawLine(Points[0], Points[1], Points[2], Points[3], paint);
	}
	
	/**
	 * 成员函数。画矩形。
	 * 
	 */
	private void RmtDrawRectangle(Canvas canvas, Paint paint, float[] Points)
	{
		if(Points.length != 4) {
			return ;
		}
		
		canvas.drawRect(Points[0], Points[1], Points[2], Points[3], paint);
	}
	
	/**
	 * 成员函数。画椭圆形。
	 * 
	 */
	private void RmtDrawEllipse(Canvas canvas, Paint paint, float[] Points)
	{
		if(Points.length != 4) {
			return ;
		}
		
		canvas.drawArc(new RectF(Points[0], Points[1], Points[2], Points[3]), 0, 360, false, paint);
	}
	
	/**
	 * 成员函数。画指针。
	 * 
	 */
	private void RmtDrawPointer(Canvas canvas, Paint paint, float[] Points, boolean bSave)
	{
		// The marker is three segments, (x,y) to (x+10,y+10) to (x,y+14) and back to (x,y), drawn
		// in XOR. The old marker is drawn again at its saved position before the new one.
		paint.setXfermode(m_ModeXOR);
		
		float[] Poly = new float[12];
		//将原有的点处理掉。
		if((m_iPosLastX != 0) || (m_iPosLastY != 0)) {
			Poly[0] = m_iPosLastX;
			Poly[1] = m_iPosLastY;
			Poly[2] = Poly[0] + 10;
			Poly[3] = Poly[1] + 10;
			Poly[4] = Poly[2];
			Poly[5] = Poly[3];
			Poly[6] = Poly[0];
			Poly[7] = Poly[1] + 14;
			Poly[8] = Poly[6];
			Poly[9] = Poly[7];
			Poly[10] = m_iPosLastX;
			Poly[11] = m_iPosLastY;
			canvas.drawLines(Poly, 0, 12, paint);
		}
		
		// A new marker is drawn and remembered only when saving was requested and exactly one
		// point was given. Otherwise the saved position is cleared.
		if(bSave && (Points.length == 2)) {
			//画新点。
			Poly[0] = Points[0];
			Poly[1] = Points[1];
			Poly[2] = Poly[0] + 10;
			Poly[3] = Poly[1] + 10;
			Poly[4] = Poly[2];
			Poly[5] = Poly[3];
			Poly[6] = Poly[0];
			Poly[7] = Poly[1] + 14;
			Poly[8] = Poly[6];
			Poly[9] = Poly[7];
			Poly[10] = Points[0];
			Poly[11] = Points[1];
			canvas.drawLines(Poly, 0, 12, paint);
			
			m_iPosLastX	= (int)Points[0];
			m_iPosLastY	= (int)Points[1];
		} else {
			m_iPosLastX	= 0;
			m_iPosLastY	= 0;
		}
	}

	/**
	 * 成员函数。鼠标事件。
	 *
	 */
	private void LclMouseMove(Paint paint, int X, int Y)
	{
		// Dispatches on the local shape and draws into the board bitmap. EventProc copies the
		// result to the screen afterwards.
		Canvas canvas = new Canvas(m_Bmp);

		switch(m_iLclShape) {
		case 1:		//画笔。
			LclMouseMovePen(canvas, paint, X, Y);
			break;
		case 2:		//直线。
			LclMouseMoveLine(canvas, paint, X, Y);
			break;
		case 3:		//矩形。
			LclMouseMoveRectangle(canvas, paint, X, Y);
			break;
		case 4:		//椭圆形。
			LclMouseMoveEllipse(canvas, paint, X, Y);
			break;
		case 5:		//指针。
			LclMouseMovePointer(canvas, paint, X, Y);
			break;
		default:
			break;
		}
	}
	/**
	 * Ends tracking first so the pointer handler clears its marker, then commits the shape.
	 * Clearing the point queue afterwards matters because the shape handlers read m_iPntInd.
	 */
	private void LclMouseUp(Paint paint, int X, int Y)
	{
		m_iMouseStatus	= 0;

		//不跟踪鼠标。
		if(m_iMouseTrack != 0) {
			m_iMouseTrack	= 0;
		}
		
		Canvas canvas = new Canvas(m_Bmp);

		switch(m_iLclShape) {
		case 1:		//画笔。
			LclMouseUpPen(canvas, paint, X, Y);
			break;
		case 2:		//直线。
			LclMouseUpLine(canvas, paint, X, Y);
			break;
		case 3:		//矩形。
			LclMouseUpRectangle(canvas, paint, X, Y);
			break;
		case 4:		//椭圆形。
			LclMouseUpEllipse(canvas, paint, X, Y);
			break;
		case 5:		//指针。
			LclMouseUpPointer(canvas, paint, X, Y);
			break;
		default:
			break;
		}

		m_iPntInd	= 0;
		m_iPosPrevX	= 0;
		m_iPosPrevY	= 0;
	}
	/**
	 * Starts every local shape. The down point is the first queued point and the anchor for line,
	 * rectangle and ellipse previews.
	 */
	private void LclMouseDown(Paint paint, int X, int Y)
	{
		if(m_iMouseTrack == 0) {
			m_iMouseTrack	= 1;
		}
		
		m_iPosDownX	= X;
		m_iPosDownY	= Y;
		m_iMouseStatus	= 1;
		
		//记录上次坐标；
		m_iPosPrevX	= X;
		m_iPosPrevY	= Y;
		
		//本地输入点队列；
		m_iPntInd	= 0;
		m_iPntInput[m_iPntInd * 2] = X;
		m_iPntInput[m_iPntInd * 2 + 1] = Y;
		m_iPntInd	+= 1;
	}
	
	/**
	 * 成员函数。本地处理步骤-画笔。
	 *
	 */
	private void LclMouseMovePen(Canvas canvas, Paint paint, int X, int Y)
	{
		// Ignores moves that arrive without a preceding down.
		if(m_iMouseStatus == 0) {
			return ;
		}
		
		canvas.drawLine(m_iPosPrevX, m_iPosPrevY, X, Y, paint);
		
		//本地输入点队列；
		m_iPntInput[m_iPntInd * 2 + 0] = X;
		m_iPntInput[m_iPntInd * 2 + 1] = Y;
		m_iPntInd	+= 1;
		
		// Flushes every 8 points (16 ints) with status 0, meaning more follow. The queue restarts
		// empty, so the next segment still starts from m_iPosPrevX/Y.
		if(m_iPntInd >= 8) {
			//输出报文；
			BoardReport(0, m_iPntInput, m_iPntInd * 2);
			m_iPntInd	= 0;
		}
		
		m_iPosPrevX	= X;
		m_iPosPrevY	= Y;
	}
	
	/**
	 * 成员函数。本地处理步骤-直线。
	 *
	 */
	private void LclMouseMoveLine(Canvas canvas, Paint paint, int X, int Y)
	{
		if(m_iMouseStatus == 0) {
			return ;
		}
		
		// Draws the previous preview line again in XOR, then the new preview in XOR. Nothing is
		// reported until mouse-up.
		paint.setXfermode(m_ModeXOR);
		canvas.drawLine(m_iPosDownX, m_iPosDownY, m_iPosPrevX, m_iPosPrevY, paint);
		canvas.drawLine(m_iPosDownX, m_iPosDownY, X, Y, paint);

		m_iPosPrevX	= X;
		m_iPosPrevY	= Y;
	}
	
	/**
	 * 成员函数。本地处理步骤-矩形。
	 *
	 */
	private void LclMouseMoveRectangle(Canvas canvas, Paint paint, int X, int Y)
	{
		if(m_iMouseStatus == 0) {
			return ;
		}
		
		paint.setXfermode(m_ModeXOR);
		canvas.drawRect(m_iPosDownX, m_iPosDownY, m_iPosPrevX, m_iPosPrevY, paint);
		canvas.drawRect(m_iPosDownX, m_iPosDownY, X, Y, paint);

		m_iPosPrevX	= X;
		m_iPosPrevY	= Y;
	}
	
	/**
	 * 成员函数。本地处理步骤-椭圆形。 
	 *
	 */
	private void LclMouseMoveEllipse(Canvas canvas, Paint paint, int X, int Y)
	{
		if(m_iMouseStatus == 0) {
			return ;
		}
		
		paint.setXfermode(m_ModeXOR);
		canvas.drawArc(new RectF(m_iPosDownX, m_iPosDownY, m_iPosPrevX, m_iPosPrevY), 0, 360, false, paint);
		canvas.drawArc(new RectF(m_iPosDownX, m_iPosDownY, X, Y), 0, 360, false, paint);

		m_iPosPrevX	= X;
		m_iPosPrevY	= Y;
	}
	
	/**
	 * 成员函数。本地处理步骤-鼠标。
	 *
	 */
	private void LclMouseMovePointer(Canvas canvas, Paint paint, int X, int Y)
	{
		// Works even without a pressed button: while tracking is off it only draws the old marker
		// again and clears the saved position.
		paint.setXfermode(m_ModeXOR);
		
		float[] Poly = new float[12];
		//将原有的点处理掉。
		if((m_iPosTempX != 0) || (m_iPosTempY != 0)) {
			Poly[0] = m_iPosTempX;
			Poly[1] = m_iPosTempY;
			Poly[2] = Poly[0] + 10;
			Poly[3] = Poly[1] + 10;
			Poly[4] = Poly[2];
			Poly[5] = Poly[3];
			Poly[6] = Poly[0];
			Poly[7] = Poly[1] + 14;
			Poly[8] = Poly[6];
			Poly[9] = Poly[7];
			Poly[10] = m_iPosTempX;
			Poly[11] = m_iPosTempY;
			canvas.drawLines(Poly, 0, 12, paint);
		}
		
		if(m_iMouseTrack != 0) {
			//画新点。
			Poly[0] = X;
			Poly[1] = Y;
			Poly[2] = Poly[0] + 10;
			Poly[3] = Poly[1] + 10;
			Poly[4] = Poly[2];
			Poly[5] = Poly[3];
			Poly[6] = Poly[0];
			Poly[7] = Poly[1] + 14;
			Poly[8] = Poly[6];
			Poly[9] = Poly[7];
			Poly[10] = X;
			Poly[11] = Y;
			canvas.drawLines(Poly, 0, 12, paint);

			m_iPosTempX	= X;
			m_iPosTempY	= Y;
			m_iPntInput[0] = X;
			m_iPntInput[1] = Y;
			// Each tracked move reports a single point with status 1.
			BoardReport(1, m_iPntInput, 2);
		} else {
			m_iPosTempX	= 0;
			m_iPosTempY	= 0;
		}
	}
	
	/**
	 * 成员函数。本地处理步骤-画笔。
	 *
	 */
	private void LclMouseUpPen(Canvas canvas, Paint paint, int X, int Y)
	{
		// The final segment and end point complete the stroke. Status 1 marks the end of the
		// stroke for the receiver.
		canvas.drawLine(m_iPosPrevX, m_iPosPrevY, X, Y, paint);

		//本地输入点队列；
		m_iPntInput[m_iPntInd * 2 + 0] = X;
		m_iPntInput[m_iPntInd * 2 + 1] = Y;
		m_iPntInd	+= 1;

		//输出报文；
		BoardReport(1, m_iPntInput, m_iPntInd * 2);
	}
	
	/**
	 * 成员函数。本地处理步骤-直线。
	 *
	 */
	private void LclMouseUpLine(Canvas canvas, Paint paint, int X, int Y)
	{
		// Draws the last XOR preview again, then commits the final line with SRC. The queue then
		// holds the down point and the up point, which gives four ints.
		paint.setXfermode(m_ModeXOR);
		canvas.drawLine(m_iPosDownX, m_iPosDownY, m_iPosPrevX, m_iPosPrevY, paint);
		
		paint.setXfermode(m_ModeSRC);
		canvas.drawLine(m_iPosDownX, m_iPosDownY, X, Y, paint);
		
		//本地输入点队列；
		m_iPntInput[m_iPntInd * 2 + 0] = X;
		m_iPntInput[m_iPntInd * 2 + 1] = Y;
		m_iPntInd	+= 1;

		//输出报文；
		BoardReport(1, m_iPntInput, m_iPntInd * 2);
	}
	
	/**
	 * 成员函数。本地处理步骤-矩形。
	 *
	 */
	private void LclMouseUpRectangle(Canvas canvas, Paint paint, int X, int Y)
	{
		paint.setXfermode(m_ModeXOR);
		canvas.drawRect(m_iPosDownX, m_iPosDownY, m_iPosPrevX, m_iPosPrevY, paint);
		
		paint.setXfermode(m_ModeSRC);
		canvas.drawRect(m_iPosDownX, m_iPosDownY, X, Y, paint);
		
		//本地输入点队列；
		m_iPntInput[m_iPntInd * 2 + 0] = X;
		m_iPntInput[m_iPntInd * 2 + 1] = Y;
		m_iPntInd	+= 1;

		//输出报文；
		BoardReport(1, m_iPntInput, m_iPntInd * 2);
	}
	
	/**
	 * 成员函数。本地处理步骤-椭圆形。 
	 *
	 */
	private void LclMouseUpEllipse(Canvas canvas, Paint paint, int X, int Y)
	{
		paint.setXfermode(m_ModeXOR);
		canvas.drawArc(new RectF(m_iPosDownX, m_iPosDownY, m_iPosPrevX, m_iPosPrevY), 0, 360, false, paint);
		
		paint.setXfermode(m_ModeSRC);
		canvas.drawArc(new RectF(m_iPosDownX, m_iPosDownY, X, Y), 0, 360, false, paint);
		
		//本地输入点队列；
		m_iPntInput[m_iPntInd * 2 + 0] = X;
		m_iPntInput[m_iPntInd * 2 + 1] = Y;
		m_iPntInd	+= 1;

		//输出报文；
		BoardReport(1, m_iPntInput, m_iPntInd * 2);
	}
	
	/**
	 * 成员函数。本地处理步骤-鼠标。
	 *
	 */
	private void LclMouseUpPointer(Canvas canvas, Paint paint, int X, int Y)
	{
		// Draws the last marker again in XOR if one is shown, and reports zero points with status
		// 1.
		if((m_iPosTempX != 0) || (m_iPosTempY != 0)) {
			paint.setXfermode(m_ModeXOR);
		
			float[] Poly = new float[12];
			Poly[0] = m_iPosTempX;
			Poly[1] = m_iPosTempY;
			Poly[2] = Poly[0] + 10;
			Poly[3] = Poly[1] + 10;
			Poly[4] = Poly[2];
			Poly[5] = Poly[3];
			Poly[6] = Poly[0];
			Poly[7] = Poly[1] + 14;
			Poly[8] = Poly[6];
			Poly[9] = Poly[7];
			Poly[10] = m_iPosTempX;
			Poly[11] = m_iPosTempY;
			canvas.drawLines(Poly, 0, 12, paint);
		}
		
		m_iPosTempX	= 0;
		m_iPosTempY	= 0;

		//输出报文；
		BoardReport(1, m_iPntInput, 0);
	}
	
	/**
	 * 成员函数。canvas事件
	 *
	 */
	protected void onDrawProc(Canvas canvas) 
	{
		// A board repaint clears to white and sends code 16 to native, the same code EventProc
		// treats as repaint only. Other modes just clear to black.
		if(m_iType == TYPE_Board) {
			canvas.drawColor(Color.WHITE);
			//通知C代码绘制事件。
			pgSysJNI.WndEventProc(m_iWndID, 16, 0, 0);
		} else if(m_iType == TYPE_Video) {
			canvas.drawColor(Color.BLACK);
		} else if(m_iType == TYPE_Camera) {
			canvas.drawColor(Color.BLACK);
		} else {
			canvas.drawColor(Color.BLACK);
		}
	}
	
	/**
	 * 成员函数。定义onTrackballEvent处理函数。
	 *
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) 
	{
		// Trackball events follow the same path as touches, so they are ignored unless a board is
		// active.
		return onTouchEvent(event);
	}
	
	/**
	 * 成员函数。定义onTouchEvent处理函数。
	 *
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
		int	iMsg	= 0;
		
		// Returning false for inactive windows lets the event go elsewhere. Returning true for
		// down, up and move keeps the gesture coming to this view.
		if((m_iProc == 0) || (m_iType != TYPE_Board)) {
			return false;
		}
		
		switch (event.getActionMasked() & MotionEvent.ACTION_MASK) {
	    case MotionEvent.ACTION_DOWN:
	        iMsg = 17;	//鼠标按下。
	        break;
	    case MotionEvent.ACTION_UP:
	    	iMsg = 18;	//鼠标弹起。
	        break;
	    case MotionEvent.ACTION_MOVE:
	    	iMsg = 19;	//鼠标移动。
	        break;
	    default:
	        return false;
		}	
		
		// Converts window coordinates to board coordinates. With scale 2, a touch at (100,50)
		// becomes (200,100), and the value is truncated to int.
		float	fX	= event.getX() * m_fScaleX;
		float	fY	= event.getY() * m_fScaleY;
		pgSysJNI.WndEventProc(m_iWndID, iMsg, (int)fX, (int)fY);

		return true;
	}
    
	/**
	 * 成员函数。定义surfaceCreated处理函数。
	 *
	 */
	@Override
    public void surfaceCreated(SurfaceHolder holder)
    {
		Log.d("pgnpp", "surfaceCreated");
		m_iVideoHasSurface = 1;
    }
	
	/**
	 * 成员函数。定义surfaceChanged处理函数。
	 *
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int iFormat, int iWidth, int iHeight)
	{
		//保存宽度和高度。
		m_iWndWidth		= iWidth;
		m_iWndHeight	= iHeight;
		// Depends on SetParam having set the board size before the surface changes.
		m_fScaleX		= (float)m_iWidth / (float)m_iWndWidth;
		m_fScaleY		= (float)m_iHeight / (float)m_iWndHeight;
		
		Log.d("pgnpp", String.format("surfaceChanged, format=%d, width=%d, height=%d, ScaleX=%f, ScaleY=%f", 
				iFormat, iWidth, iHeight, m_fScaleX, m_fScaleY));
		
		if(m_iType == TYPE_Camera) {
			// This is where CameraOpen's visibility toggle finally starts the camera, and the
			// result is published as the open status.
			if(CameraStart(holder)) {
				m_iCameraStaOpen	= 1;
			} else {
		        m_iCameraStaOpen	= -1;
			}
		} else if(m_iType == TYPE_Board) {
			//重绘白板。
			PostDraw();
		}
	}
	
	/**
	 * 成员函数。定义surfaceDestroyed处理函数。
	 *
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.d("pgnpp", "surfaceDestroyed");

		//停止摄像头。
		CameraStop();
		//设置摄像头已关闭。
		m_iCameraStaClose	= 1;

		//置窗口句柄不存在。
		m_iVideoHasSurface = 0;
	}
		
	/**
	 * 成员函数。预览回调函数。
	 *
	 */	
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		// Frames still in flight after the mode leaves TYPE_Camera are dropped.
		if(m_iType == TYPE_Camera) {
			pgSysJNI.VideoInOnCapture(m_iExtID, data, data.length);
		}
	}

	/**
	 * 成员函数。闪光灯。
	 *
	 */
	public int FlashLight(int iOnOff)
	{
		//提交到Handler线程中执行。
		int		iRet	= 0;
		// The parameter change runs on the Handler thread, so the return value only says whether
		// it was queued, not whether the flash changed.
		boolean	bEnable	= (iOnOff != 0) ? true : false;
		try {
			classFlashLight thisPore = new classFlashLight( bEnable);
			if(PostRunnable( thisPore, 0)){
				iRet	= 1;
			} else {
				Log.d("pgnpp", "pgSysWnd.FlashLight: failed");
			}
		} catch (Exception ex) {
			Log.d("pgnpp", "pgSysWnd.FlashLight: ex=" + ex.toString());
		}

		return iRet;
	}

	/**
	 * Does nothing without an open camera, and exceptions from unsupported flash modes are only
	 * printed.
	 */
	private void FlashLightHandle(boolean bEnable)
	{
		try {
			Log.d("pgnpp", "pgSysWnd.FlashLightHandle: bEnable=" + bEnable);

			if(m_Camera != null) {
				Camera.Parameters cameraParameters = m_Camera.getParameters();
				if(bEnable) {
					cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				} else {
					cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
				m_Camera.setParameters(cameraParameters);
			}
		} catch(Exception E) {
			E.printStackTrace();
		}
	}

	/**
	 * Carries the on/off flag to the Handler thread and calls FlashLightHandle there.
	 */
	class classFlashLight implements Runnable {
		private boolean m_bEnable	= false;

		public classFlashLight(boolean bEnable ) {
			this.m_bEnable = bEnable;
		}

		@Override
		public void run() {
			FlashLightHandle(m_bEnable);
		}
	}
}
