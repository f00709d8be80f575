/*
 * A SurfaceView that opens the default camera when its surface is created, picks a preview size
 * and starts the preview when the surface changes, and passes the raw bytes of each preview frame,
 * with the preview size, to the static onNewCameraFrame of the processor class. The surface
 * callbacks set the order: surfaceCreated opens the camera and attaches the display,
 * surfaceChanged configures and starts it, and surfaceDestroyed stops and releases it. A null
 * mCamera means no camera is available, and the later callbacks check for it.
 */
package com.soltevel.gardenisland;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback
{

	Camera mCamera;
	SurfaceHolder mHolder;
	private GardenIsland_GooglePlay_SD_All_Cpp processor;
	private PixelFormat pixelinfo;
	private int pixelformat;
	/**
	 * These hold the requested size until surfaceChanged replaces them with the size the camera
	 * reports, which onPreviewFrame then forwards.
	 */
	private int preview_width;
	private int preview_height;


	Date start;
	int fcount=0;
	boolean processing = false;
	Method mAcb,mPCWB;

	/**
	 * The processor also serves as the view's context, and registering this object as the holder
	 * callback sends the surface lifecycle events here.
	 */
	public CameraPreview(GardenIsland_GooglePlay_SD_All_Cpp processor,int previewWidth,int previewHeight) {
		super(processor);

		mHolder = getHolder();

		mHolder.addCallback(this);


		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		preview_width=previewWidth;
		preview_height=previewHeight;

		this.processor = processor;
	}

	private void initForACB() {
		try
		{
			Class<?> cameraClass = Class.forName("android.hardware.Camera");
			// A failed lookup is only logged and not rethrown, so preview setup in surfaceChanged
			// continues.
			mAcb = cameraClass.getMethod("addCallbackBuffer", new Class[] { byte[].class });
		}
		catch (Exception e)
		{
			Log.e("GardenIsland_GooglePlay_SD_All_Cpp", "Problem setting up for addCallbackBuffer: " + e.toString());
		}
	}

	private void initForPCWB() {
	}

	private void addCallbackBuffer(byte[] b) {
	}

	// Debugging: list all the methods that this camera supports
	private void listAllCameraMethods() {

		try
		{
			Class<?> cameraClass = Class.forName("android.hardware.Camera");
			Method[] mList = cameraClass.getMethods();
			for (int i = 0; i < mList.length; i++)
			{
				Log.d("GardenIsland_GooglePlay_SD_All_Cpp","  method:"+mList[i].toString());
			}
		} 
		catch (Exception e)
		{
			Log.e("GardenIsland_GooglePlay_SD_All_Cpp", e.toString());
		}
	}

	private void listAllCameraSupportedPreviewSizes() {

		if (mCamera != null)
		{


			Log.d("GardenIsland_GooglePlay_SD_All_Cpp","Camera supported preview sizes:");

			List<Camera.Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
				for (Camera.Size size : sizes)
				{
					Log.d("GardenIsland_GooglePlay_SD_All_Cpp", String.format("    - %dx%d",
					        size.width, size.height));
				}
		}
	}

	private void setPreviewCallbackWithBuffer() {
		// No buffers are supplied here, so the camera hands onPreviewFrame arrays it allocates
		// itself.
		mCamera.setPreviewCallback(this);
	}

	// stop preview callback
	protected void clearPreviewCallbackWithBuffer() {
		mCamera.setPreviewCallback(null);
	}

	
    public void onPreviewFrame(byte[] data, Camera c)
	{
		GardenIsland_GooglePlay_SD_All_Cpp.onNewCameraFrame(data,preview_width, preview_height);
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		
		// Nothing to set up when surfaceCreated could not open the camera.
		if (mCamera == null)
			return;
		Camera.Parameters params = mCamera.getParameters();
		
		int minw=1000000;
		int minh=1000000;
		// pick the narrowest supported preview size that is wider than the requested width
		List<Camera.Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
		for (Camera.Size size : sizes)
		{
			// Only sizes strictly wider than requested count, and <= lets a later size of equal
			// width win; for a request of 640 with 1280x720, 800x600 and 640x480 supported, 640 is
			// skipped and 800x600 is chosen.
			if (size.width-preview_width>0)
			{
				if (size.width<=minw)
				{
					minw=size.width;
					minh=size.height;
				}
			}
		}
		// If no supported size is wider than requested, the camera keeps its current preview size.
		if (minw==1000000)
		{
			minw=params.getPreviewSize().width;
			minh=params.getPreviewSize().height;
		}
		preview_width=minw;
		preview_height=minh;
		
		params.setPreviewSize(preview_width,preview_height);
		mCamera.setParameters(params);
		
		pixelinfo = new PixelFormat();
		pixelformat = mCamera.getParameters().getPreviewFormat();
		PixelFormat.getPixelFormatInfo(pixelformat, pixelinfo);
		
		// Parameters are read again after setParameters so the stored size is the one the camera
		// actually applied.
		Camera.Parameters p = mCamera.getParameters();
		Camera.Size previewSize = p.getPreviewSize();
		
		preview_width=previewSize.width;
		preview_height=previewSize.height;

		// At 12 bits per pixel, an 800x600 preview gives 800*600*12/8 = 720000 bytes.
		int bufSize = preview_width * preview_height * pixelinfo.bitsPerPixel / 8;

		initForACB();
		initForPCWB();
		byte[] buffer = new byte[bufSize];
		addCallbackBuffer(buffer);
		setPreviewCallbackWithBuffer();
		mCamera.startPreview();
		Log.d("GardenIsland_GooglePlay_SD_All_Cpp",String.format("Preview started (%dx%d)",preview_width,preview_height));
	}

	public void surfaceCreated(SurfaceHolder holder) {
		
		// Opens the default camera; surfaceDestroyed releases it. mCamera stays null when the camera
		// is in use or there is no back camera.
		try
		{
			mCamera = Camera.open();
		}
		catch (RuntimeException exception)
		{
			mCamera = null;
		}
		if (mCamera == null)
			return;
		try 
		{
		    listAllCameraSupportedPreviewSizes();
		    mCamera.setPreviewDisplay(holder);
		}
		catch (IOException exception) 
		{
		    // The camera is released and nulled here so that surfaceChanged returns early instead
		    // of starting a preview with no display.
		    mCamera.release();
		    mCamera = null;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {

		if (mCamera != null)
		{
			mCamera.stopPreview();
			mCamera.release();
		}
		// Clearing mCamera stops a released camera from being used again; the next surfaceCreated
		// opens a new one.
		processor = null;
		mCamera = null;
		mAcb=null;
		mPCWB=null;
	}
}
