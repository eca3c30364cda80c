/*
 * Shows four full-screen pictures in sequence before registration. A SurfaceView decodes the four
 * drawables once, draws the first when its surface is created, and draws the next one on each
 * touch it receives. Each picture is scaled to a rectangle covering the screen. After the fourth
 * picture, the next touch opens RegisterActivity and finishes this activity. The back key is
 * consumed, so the user cannot leave the sequence that way.
 */
package com.xj.KnifeSawTheTree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.xj.Util.MyApplication;

public class CartoonActivity extends Activity {
	
	AnimView mAnimView = null;//定义自定义图像变换器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Display display = getWindowManager().getDefaultDisplay();
		MyApplication.getInstance().addActivity(this);
		// The display size is captured here because init builds the drawing rectangle inside the
		// view's constructor, before the view has any size of its own.
		mAnimView = new AnimView(this,display.getWidth(),display.getHeight());
		//自定义自定义图像变换器并且指定屏幕尺寸
		setContentView(mAnimView);//将自定义SurfaView作为当前display
	}	
	
	public class AnimView extends SurfaceView implements SurfaceHolder.Callback {

		private int mScreenWidth = 0;
		private int mScreenHeight = 0;
		private SurfaceHolder mSurfaceHolder = null;
		private Canvas mCanvas = null;
		private Context mContext = null;
		/**
		 * A 1-based picture number, since Draw reads bitmap[PicNum-1], so drawn values run from 1
		 * to 4.
		 */
		private int PicNum = 1; //当前显示的图片序号
		private Bitmap[] bitmap = null;
		public RectF rect = null;//图片的大小

		public AnimView(Context context, int width, int height) {

			super(context);
			this.mContext = context;//用于绘图的上下文
			mScreenWidth = width;
			mScreenHeight = height;
			mSurfaceHolder = this.getHolder();
			mSurfaceHolder.addCallback(this);
			this.setFocusable(true);
			init();//初始化图片
		}

		private void init() {
			bitmap = new Bitmap[4];
			bitmap[0] = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.cartoon1);
			bitmap[1] = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.cartoon2);
			bitmap[2] = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.cartoon3);
			bitmap[3] = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.cartoon4);
			
			// The destination rectangle is the whole screen, so each picture is stretched to the
			// screen size whatever its own aspect ratio.
			rect = new RectF();
			rect.top = 0;//绘图方形的顶端
			rect.bottom = mScreenHeight;//绘图方形的底端
			rect.right = mScreenWidth;//绘图方形的右面
			rect.left = 0;//绘图方形的左面
		}

		private void Draw() {
			synchronized (mSurfaceHolder) {
				
				mCanvas = mSurfaceHolder.lockCanvas();//获得画布对象，开始对画布画画
				mCanvas.drawBitmap(bitmap[PicNum-1], null, rect, new Paint());
				
				/*bitmap[PicNum-1]需要绘制的位图
				 * null Rect 如果这不是空，它指定了从位图中选择和绘制的子空间，为空时，全部
				 * rect目标位图中RectF的子集
				 * new Paint()
				 * */
				mSurfaceHolder.unlockCanvasAndPost(mCanvas);//结束锁定画图，并提交改变
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Draw();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
		
		/**
		 * Each touch delivered here advances PicNum by one. The touch after the fourth picture
		 * makes it 5, which ends the sequence instead of drawing, so bitmap is never indexed at 4.
		 */
		public boolean onTouchEvent(MotionEvent event){
			PicNum ++;
			if(PicNum > 4){
				Intent intent = new Intent(mContext,RegisterActivity.class);
				CartoonActivity.this.startActivity(intent);
				CartoonActivity.this.finish();
			}else{
				Draw();
			}
			return super.onTouchEvent(event);
		}
	}
	
	/**
	 * Returning true for back consumes the key so the sequence cannot be skipped, while all other
	 * keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {           
	     switch(keyCode){
	     case KeyEvent.KEYCODE_BACK:
	         return true;
	     }
	     return super.onKeyDown(keyCode, event);
	}
	
}
