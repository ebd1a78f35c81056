/*
 * Plays a startup sequence on a custom View: a sound on/off prompt, then a short logo animation
 * with optional music, after which it finishes the activity and passes the sound choice to a
 * callback. A RefreshHandler posts delayed ticks. Each tick runs update() to advance the state
 * machine and, while mStartAnimation is set, requests a redraw and schedules the next tick about
 * PAINT_TIME ms later. paint() draws the current state and increments the shared mTimer, which
 * update() compares with per-state limits, so drawn frames drive the transitions. Touches and keys
 * land in mKey, which the prompt state reads through processKey().
 */
package cn.telvebex.animation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.view.Graphics;
import cn.telvebex.gamebilling.view.Image;

public class OpeningAnimation extends View {

    /**
     * Values of mCurrentState; the view starts in STATE_DRAW_SOUNDASK, so STATE_DRAW_STAR is only
     * reached if mCurrentState is set to it elsewhere.
     */
    private final static int STATE_DRAW_STAR = 0;
    private final static int STATE_DRAW_SOUNDASK = 1;
    private final static int STATE_DRAW_LOGO = 2;
    private final static int STATE_DESTROYED = 3;

    /**
     * Sub-phases of STATE_DRAW_LOGO held in mAnimationState, which starts at the int default
     * ANIMI_0 and moves forward one step at a time.
     */
    private final static int ANIMI_0 = 0;
    private final static int ANIMI_1 = 1;
    private final static int ANIMI_2 = 2;
    private final static int ANIMI_3 = 3;

    /**
     * DELAY_TIME is compared with mTimer, so it counts frames, not milliseconds; PAINT_TIME is the
     * target tick period in milliseconds.
     */
    private final static int DELAY_TIME = 20;
    private final static long PAINT_TIME = 85;
    /**
     * Touch selections use these negative codes, which differ from the positive KeyEvent codes
     * that processKey() also accepts.
     */
    private final static int KEY_YES = -21;
    private final static int KEY_NO = -22;
    
    /**
     * One row per ANIMI_2 frame and one column per logo slot. In paint, 0 or more draws the slot's
     * mMid image, -2 draws the logo 2*mStep lower, -3 centered, -4 mStep higher, and -1 draws
     * nothing; row {-1,0,-1} shows only the middle rotate image.
     */
    private int[][] mAnimationInfo = new int[][] {{-1,-1,-1},//存放每一个logo的纵坐标修正值
            {-1,0,-1},
            {-1,-1,-1},
            {-1,0,1},
            {1,-1,2},
            {2,0,1},
            {1,-1,2},
            {-1,-2,0},
            {0,-4,-1},
            {-1,-3,0},
            {-2,-3,-1},
            {-4,-3,0},
            {-3,-3,-1},
            {-3,-3,-2},
            {-3,-3,-3}};

    //屏幕密度相对于240dpi的比例
    public static float sRatio = 1.0f;

    /**
     * When false, the next tick tears the view down instead of calling update().
     */
    private boolean mUseTimer = true;
    /**
     * Ticks reschedule themselves only while this is true; it is set by releasing a finger on a
     * sound button.
     */
    private boolean mStartAnimation = false;
    /**
     * When false, leaving STATE_DRAW_STAR goes straight to STATE_DRAW_LOGO.
     */
    private boolean mDisplaySoundAsk = false;

    private Image[] mLogo;
    private Image mStar;
    private Image mSoundAsk;
    private Image mTitle;
    private Image mSoundYes;
    private Image mSoundNo;
    private Image mSoundYesFocus;
    private Image mSoundNoFocus;
    private Image mLogoNew;
    private Image[] mMid;
    private Image mCMCCGameTitle;
    private Image mRocker;

    private Bitmap mCanvasImg;
    private Graphics mCanvasGraphics;

    private MediaPlayer mMusic;

    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Last key or touch code; 0 means nothing selected, which also removes the button highlight.
     */
    private int mKey = 0;
    private int mAnimationState;
    private int mCurrentState = STATE_DRAW_SOUNDASK;
    /**
     * Frame counter shared by paint(), which increments it, and update(), which resets it at each
     * transition.
     */
    private int mTimer;
    //图片的移动单元
    private int mStep = 3;
    //各元素的边距
    private int mOffsetMargin = 10;

	private Activity mActivity;
    private Resources mRes = null;
    /**
     * Set to null by unloadPage(); onResume() builds a new one.
     */
    private RefreshHandler mRefreshHandler;
    private boolean mIsLandscapeMode = false;
    
    private GameInterface.AnimationCompleteCallback mCallback;

    public OpeningAnimation(Activity activity, GameInterface.AnimationCompleteCallback callback) {
        super(activity);
        mActivity = activity;
        Image.context = activity;
        mCallback = callback;
        try {
            // If this lookup throws, mRes stays null and mIsLandscapeMode stays false, because the
            // orientation read sits after it in the same try.
            mRes = activity.getPackageManager().getResourcesForApplication(
                    activity.getApplicationInfo());
            
            mIsLandscapeMode = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();
        Log.i("Animation","Screen width="+mScreenWidth);
        Log.i("Animation","Screen height="+mScreenHeight);
        // For example, densityDpi 320 gives sRatio 1.333, and the compound assignment truncates 10
        // * 1.333 to a margin of 13.
        sRatio = metrics.densityDpi / 240f;
        mOffsetMargin *= sRatio;
        // Enables the sound prompt and schedules the first tick 50 ms from now.
        initSplash(50,true, activity);
    }

    /**
     * Images load in the listed order; an exception ends loading at that point and is swallowed,
     * leaving the remaining fields null.
     */
    public void initSplash(int delayTime,boolean useSound,Context context) {
        mDisplaySoundAsk = useSound;
        try {
            mLogo = new Image[3];
            mLogo[0] = Image.createImage("/OpeningAnimation/g_logo_sp.png");
            mLogo[1] = Image.createImage("/OpeningAnimation/g_logo_cmcc.png");
            mLogo[2] = Image.createImage("/OpeningAnimation/g_logo_cp.png");
            mMid = new Image[3];
            mMid[0] = Image.createImage("/OpeningAnimation/g_rotate_left.png");
            mMid[1] = Image.createImage("/OpeningAnimation/g_rotate_mid.png");
            mMid[2] = Image.createImage("/OpeningAnimation/g_rotate_right.png");
            mCMCCGameTitle = Image.createImage("/OpeningAnimation/g_cmcc_title.png");
            mStar = Image.createImage("/OpeningAnimation/g_star.png");
            mTitle = Image.createImage("/OpeningAnimation/g_game_title.png");
            mSoundAsk = Image.createImage("/OpeningAnimation/g_sound_ask.png");
            mSoundYes = Image.createImage("/OpeningAnimation/g_yes.png");
            mSoundNo = Image.createImage("/OpeningAnimation/g_no.png");
            mSoundYesFocus = Image.createImage("/OpeningAnimation/g_yes_hl.png");
            mSoundNoFocus = Image.createImage("/OpeningAnimation/g_no_hl.png");
            mLogoNew = Image.createImage("/OpeningAnimation/g_logo.png");
            mRocker = Image.createImage("/OpeningAnimation/g_rocker.png");
        } catch (Exception e) {
        }

        mRefreshHandler = new RefreshHandler();
        // mStartAnimation is still false here, so this first tick runs update() once without
        // rescheduling; ticking then waits for a sound button to be released.
        mRefreshHandler.sleep(delayTime);
    }

    /**
     * The null checks let this run more than once; a repeat call finds the fields null and skips
     * them.
     */
    public void cleanSplash() {
        mStartAnimation = false;
        for (int i = 0; i < 3; i++) {
        	if (mLogo != null && mLogo[i] != null) {
                mLogo[i].recycle();
                mLogo[i] = null;
            }
        	if(mMid != null && mMid[i] != null) {
        		mMid[i].recycle();
        		mMid[i] = null;
        	}
        }
        if (mCanvasImg != null && !mCanvasImg.isRecycled())
            mCanvasImg.recycle();
        if (mStar != null)
            mStar.recycle();
        if (mSoundAsk != null)
            mSoundAsk.recycle();
        if (mCMCCGameTitle != null)
			mCMCCGameTitle.recycle();
        if (mTitle != null)
            mTitle.recycle();
        if(mRocker != null)
        	mRocker.recycle();
        if(mLogoNew != null)
        	mLogoNew.recycle();
        if (mSoundYes != null)
            mSoundYes.recycle();
        if (mSoundNo != null)
            mSoundNo.recycle();
        mLogo = null;
        mMid = null;
        mStar = null;
        mSoundAsk = null;
        mSoundYes = null;
        mSoundNo = null;
        mLogoNew = null;
        mCMCCGameTitle = null;
        mTitle = null;
        mRocker = null;
        mCanvasImg = null;
        mCanvasGraphics = null;
        // Stops playback before release; if either call throws, mMusic keeps its reference.
        if (mMusic != null) {
            try {
                if (mMusic.isPlaying())
                    mMusic.stop();
                mMusic.release();
                mMusic = null;
            } catch (Exception e) {
            	System.gc();
            }
        }
        System.gc();
    }

    /**
     * Called once per tick from changeBackImage(); it only changes state, while the drawing and
     * frame counting happen in paint().
     */
    public void update() {
        switch (mCurrentState) {
            case STATE_DRAW_STAR:
                if (mTimer >= DELAY_TIME) {
                    if(mDisplaySoundAsk)
                        mCurrentState = STATE_DRAW_SOUNDASK;
                    else
                        mCurrentState = STATE_DRAW_LOGO;
                    mTimer = 0;
                    mKey = 0;
                }
                break;
            case STATE_DRAW_SOUNDASK:
                // Moves on as soon as mKey holds any yes or no code, from a key or a touch.
                if (processKey()) {
                    mTimer = 0;
                    mCurrentState = STATE_DRAW_LOGO;
                    mKey = 0;
                }
                break;
            case STATE_DRAW_LOGO:
                // Music is created on a LOGO tick only if the user chose sound; a failure leaves
                // mMusic null, so the next tick tries again.
                if(mMusic == null && sIsMusicOn) {
                    try {
                        mMusic = MediaPlayer.create(mActivity,
                                mRes.getIdentifier("opening_sound", "raw", mActivity.getPackageName()));
                        mMusic.start();
                    } catch (Exception e) {
                    }
                }
                switch (mAnimationState) {
                    case ANIMI_0:
                        // ANIMI_0 lasts 8 frames and ANIMI_1 lasts 3, counted by paint().
                        if (mTimer >= 8) {
                            mTimer = 0;
                            mAnimationState = ANIMI_1;
                        }
                        break;
                    case ANIMI_1:
                        if (mTimer >= 3) {
                            mTimer = 0;
                            mAnimationState = ANIMI_2;
                        }
                        break;
                    case ANIMI_2:
                        // paint reads mAnimationInfo[mTimer] during ANIMI_2, so mTimer must stay
                        // below the table length while this state is active. A limit is reached or
                        // passed, since a redraw between two ticks also advances mTimer.
                        if (mTimer >= mAnimationInfo.length) {
                            mTimer = 0;
                            mAnimationState = ANIMI_3;
                        }
                        break;
                    case ANIMI_3:
                        // ANIMI_3 holds the final logos for DELAY_TIME frames before teardown.
                        if (mTimer >= DELAY_TIME) {
                            mTimer = 0;
                            mCurrentState = STATE_DESTROYED;
                        }
                        break;
                }
                break;
            case STATE_DESTROYED:
                // Clearing both flags stops changeBackImage() from scheduling another tick after
                // this one.
                mUseTimer = false;
                mStartAnimation = false;

                mActivity.finish();

                // Reports the stored sound choice after the activity has been asked to finish.
                if (mCallback != null)
                	mCallback.onAnimationCompleted(sIsMusicOn);
    
                destroySplash();
                break;
        }
    }

    /**
     * Fills the whole screen with black so each state draws on an empty frame.
     */
    private void cls(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, mScreenWidth, mScreenHeight);
    }

    static boolean sPaused = false;

    /**
     * sPaused is static, so a pause recorded by any instance makes a later onResume restart
     * ticking. Pausing also stops ticks by dropping the handler.
     */
    protected void onPause() {

        sPaused = true;
        unloadPage();
    }

    /**
     * Restarts ticking with a 50 ms delay only after a recorded pause.
     */
    public void onResume() {

        if (sPaused) {
            mRefreshHandler = new RefreshHandler();
            mRefreshHandler.sleep(50);
        }
    }

    public void onShow() {
    }

    /**
     * Only messages with what 0 are removed; a pending what 1 message stays queued.
     */
    public void unloadPage() {
        if (mRefreshHandler != null) {
            mRefreshHandler.removeMessages(0);
            mRefreshHandler = null;
        }
    }

    /**
     * Each frame wraps the canvas and a fresh screen-sized bitmap in a Graphics; exceptions are
     * printed so a failed frame does not stop the view.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            mCanvasImg = Bitmap.createBitmap(mScreenWidth, mScreenHeight,
                    Bitmap.Config.ARGB_8888);
            mCanvasGraphics = new Graphics(canvas, mCanvasImg);
            paint(mCanvasGraphics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every path through the switch ends by incrementing mTimer, so each drawn frame counts toward
     * update()'s limits.
     */
    protected void paint(Graphics g) {
        int align = 96;
        switch (mCurrentState) {
            case STATE_DRAW_STAR:
                cls(g);
                // Centers the title horizontally and places it a quarter of the way down the
                // screen.
                g.drawImage(mTitle, mScreenWidth / 2 - mTitle.getWidth() / 2, mScreenHeight / 4, 80);
                g.setClip(0, 0, mScreenWidth, mScreenHeight);
                break;
            case STATE_DRAW_SOUNDASK:
                cls(g);
                
                //页面底部主要内容的顶部坐标值
                int y = mScreenHeight - mSoundYes.getHeight() - mOffsetMargin;

                g.drawImage(mKey == KEY_YES ? mSoundYesFocus : mSoundYes, mOffsetMargin, y, align);
                g.drawImage(mKey == KEY_NO ? mSoundNoFocus : mSoundNo, mScreenWidth
                        - mSoundNo.getWidth() - mOffsetMargin, y, align);
                //竖屏时背景音乐提示显示在按钮上方，横屏时与按钮处于同一行
                y -= mIsLandscapeMode?0:mSoundAsk.getHeight() + mOffsetMargin*8; 
                // Portrait example with a screen 800 px high, 60 px buttons, a 40 px prompt and
                // margin 10: buttons at y 730, prompt at 730 - 40 - 80 = 610; in landscape the
                // prompt stays at 730.
                g.drawImage(mSoundAsk, (mScreenWidth - mSoundAsk.getWidth()) / 2, y, align);
                y -= mLogoNew.getHeight() + mOffsetMargin;
                g.drawImage(mLogoNew, (mScreenWidth - mLogoNew.getWidth()) / 2, y, align);
                
                // Centers the title in the space above the logo: a logo top of 500 and a 100 px
                // title give y = (500 - 100) / 2 = 200.
                y = (y - mTitle.getHeight()) / 2;
                g.drawImage(mTitle, (mScreenWidth - mTitle.getWidth()) / 2, y, align);
                
                break;
            case STATE_DRAW_LOGO:
                cls(g);
                // The rocker image is centered on screen and drawn under every LOGO sub-phase.
                g.drawImage(mRocker, (mScreenWidth - mRocker.getWidth()) / 2, (mScreenHeight - mRocker.getHeight()) / 2, align);
                    switch (mAnimationState) {
                    	case ANIMI_0:
                    		// The middle logo and the title are centered together as one row, with
                    		// the title pushed right by two margins.
                    		g.drawImage(mLogo[1], (mScreenWidth - mLogo[1].getWidth() - mCMCCGameTitle.getWidth()) / 2, (mScreenHeight - mLogo[1].getHeight()) / 2, align);
                    		g.drawImage(mCMCCGameTitle, (mScreenWidth + mLogo[1].getWidth() - mCMCCGameTitle.getWidth()) / 2 + mOffsetMargin*2, (mScreenHeight - mCMCCGameTitle.getHeight()) / 2, align);
                    		mTimer++;
                    		return;
                        // ANIMI_1 has no drawing case and falls to default, which only counts the
                        // frame.
                        case ANIMI_2: 
                        	int rockerWidth = mRocker.getWidth();
                        	int xRocker = (mScreenWidth - rockerWidth) / 2;
                        	for (int i = 0; i < 3; i++) {
                        		int index = mAnimationInfo[mTimer][i];
                        		// Each slot is centered within one third of the rocker: rocker 300
                        		// wide on a 480 px screen gives xRocker 90, and a 60 px logo in
                        		// slot 1 sits at 90 + (100 - 60) / 2 + 100 = 210.
                        		int x = xRocker + ((rockerWidth/3) - mLogo[i].getWidth()) / 2 + i * rockerWidth / 3;
                                int y2 = (mScreenHeight - mLogo[i].getHeight()) / 2;
                                if (index >= 0) {
                                    x = xRocker + ((rockerWidth/3) - mMid[i].getWidth()) / 2 + i * rockerWidth / 3;
                                    y2 = (mScreenHeight - mMid[i].getHeight()) / 2;
                                    g.drawImage(mMid[i], x, y2, align);
                                } else if (index == -2)
                                    g.drawImage(mLogo[i], x, y2 + mStep * 2,
                                            align);
                                else if (index == -3)
                                    g.drawImage(mLogo[i], x, y2, align);
                                else if (index == -4)
                                    g.drawImage(mLogo[i], x, y2
                                            - mStep, align);
                            }
                            mTimer++;
                            return;
                        case ANIMI_3:
                        	// Draws all three logos at rest in their slots.
                        	int j = 0;
                        	int rockerWidth2 = mRocker.getWidth();
                        	int xRocker2 = (mScreenWidth - rockerWidth2) / 2;
                        	for(;j<3;j++){
                        		g.drawImage(mLogo[j], xRocker2 + ((rockerWidth2/3) - mLogo[j].getWidth()) / 2 + j * rockerWidth2 / 3, (mScreenHeight - mLogo[j].getHeight()) / 2, align);
                        	}
                        	mTimer++;
                        	return;
                        default:
                        	mTimer++;
                        	return;
                    }
        }
        mTimer++;
    }

    /**
     * Left and yes codes turn music on, right and no codes turn it off; any other code, including
     * 0, keeps the prompt waiting.
     */
    public boolean processKey() {
        switch (mKey) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case -6:
            case KEY_YES:
                sIsMusicOn = true;
                return true;
            case -7:
            case KEY_NO:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                sIsMusicOn = false;
                return true;
        }
        return false;
    }

    /**
     * Example: if update() takes 30 ms, the next tick is due in 85 - 30 = 55 ms; when it takes 85
     * ms or more, the delay drops to 10 ms.
     */
    public void changeBackImage() {
        if (mUseTimer) {
            long pastTime = System.currentTimeMillis();
            update();
            if (mStartAnimation) {
                postInvalidate();
                long runTime = System.currentTimeMillis() - pastTime;
                if (runTime < PAINT_TIME)
                    mRefreshHandler.sleep(PAINT_TIME - runTime);
                else
                    mRefreshHandler.sleep(10);
            }
        } else {
            destroySplash();
        }
    }

    /**
     * Messages with what 0 drive the tick loop; any other what opens a fixed page through
     * GameInterface.openUrl.
     */
    class RefreshHandler extends Handler {
        public void handleMessage(Message msg) {
            if (msg.what == 0)
                changeBackImage();
            else
            	GameInterface.openUrl(mContext, "http://portal.example/a/?utm=pl1");
        }

        /**
         * Removing the pending tick first keeps at most one what 0 message queued.
         */
        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }

        /**
         * Uses what 1, so it does not disturb the tick loop.
         */
        public void sleepMore(long delayMillis) {
            this.removeMessages(1);
            sendMessageDelayed(obtainMessage(1), delayMillis);
        }
    }

    public void keyPressed(int keyCode) {
        mKey = keyCode;
    }

    /**
     * Static, so the choice outlives this instance; update() reads it to start music and passes it
     * to the callback.
     */
    public static boolean sIsMusicOn = false;

    /**
     * ACTION_DOWN calls this with needUpdate false, which only highlights the touched button.
     * ACTION_UP calls it with true, which also starts ticking. The hit box is the button image
     * widened by mOffsetMargin on every side.
     */
    public void pointerReleased(int pointedX, int pointedY, boolean needUpdate) {
        // cleanSplash() nulls these images, so touches after teardown are ignored.
        if (mSoundYes == null || mSoundNo == null)
            return;
        if (pointedX >= mSoundYes.getX() - mOffsetMargin
                && pointedX <= mSoundYes.getX() + mSoundYes.getWidth() + mOffsetMargin
                && pointedY >= mSoundYes.getY() - mOffsetMargin
                && pointedY <= mSoundYes.getY() + mSoundYes.getHeight() + mOffsetMargin) {
            // Once the animation has started, further touches on the buttons change nothing.
            if (mStartAnimation)
                return;
            keyPressed(KEY_YES);
            mStartAnimation = needUpdate;
            if (needUpdate)
                mRefreshHandler.sleep(PAINT_TIME);
            else
                postInvalidate();
            return;
        } else if (pointedX >= mSoundNo.getX() - mOffsetMargin
                && pointedX <= mSoundNo.getX() + mSoundNo.getWidth() + mOffsetMargin
                && pointedY >= mSoundNo.getY() - mOffsetMargin
                && pointedY <= mSoundNo.getY() + mSoundNo.getHeight() + mOffsetMargin) {
            if (mStartAnimation)
                return;
            keyPressed(KEY_NO);
            mStartAnimation = needUpdate;
            if (needUpdate)
                mRefreshHandler.sleep(PAINT_TIME);
            else
                postInvalidate();
            return;
        }
        // A touch outside both buttons clears any highlight. The link only opens when the finger
        // is lifted, before the animation has started.
        keyPressed(0);
        if (!mStartAnimation && needUpdate)
        	GameInterface.openUrl(mContext, "http://portal.example/a/?utm=pl1");
    }


    /**
     * Consumes every touch event; only down and up are acted on.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                pointerReleased(x, y, true);
                break;
            case MotionEvent.ACTION_DOWN:
                pointerReleased(x, y, false);
                break;
            default:
        }

        return true;
    }

    /**
     * Can run twice during teardown, from update() and from changeBackImage(); exceptions are
     * printed rather than thrown.
     */
    public void destroySplash() {
        try {
            cleanSplash();
            unloadPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
