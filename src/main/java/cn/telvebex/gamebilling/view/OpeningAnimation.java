/*
 * Runs a splash screen as a state machine: an optional sound on/off question, then a logo
 * animation, then a callback with the sound choice, after which every image and the music player
 * are freed. initView reads the density and screen size, loads all images in initSplash and
 * schedules the first tick. Each tick goes RefreshHandler, changeBackImage, update,
 * postInvalidate, onDraw, paint. update moves the state and paint draws it and advances mTimer, so
 * phase lengths are counted in drawn frames. Touches go through onTouchEvent to pointerReleased,
 * which stores a key code for update to read and restarts the ticks.
 */
package cn.telvebex.gamebilling.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.sdk.util.Const;
import cn.telvebex.sdk.util.ResourcesUtil;
import cn.telvebex.sdk.util.Util;

import java.util.List;

/**
 * Splash view that shows an optional sound on/off question, then a three-logo animation, then
 * reports the choice to the callback and frees its images. It is driven by RefreshHandler tick
 * messages, nominally one every PAINT_TIME ms.
 */
public class OpeningAnimation extends View {

    /**
     * Density scale, densityDpi / 240 capped at 1. It is static, so each new instance overwrites
     * the value other code reads.
     */
    public static float sRatio = 0f;
    /**
     * The sound choice passed to the callback. It is static, so when the question is skipped the
     * callback gets the value left by an earlier choice, false at first.
     */
    public static boolean sIsMusicOn = false;

    /**
     * Top-level states for update and paint. STATE_DESTROYED makes the next update report
     * completion and free everything.
     */
    private static final int STATE_DRAW_STAR = 0;
    private static final int STATE_DRAW_SOUNDASK = 1;
    private static final int STATE_DRAW_LOGO = 2;
    private static final int STATE_DESTROYED = 3;

    /**
     * Phases inside STATE_DRAW_LOGO, taken in order 0 to 3.
     */
    private static final int ANIMI_0 = 0;
    private static final int ANIMI_1 = 1;
    private static final int ANIMI_2 = 2;
    private static final int ANIMI_3 = 3;

    /**
     * Number of frames STATE_DRAW_STAR stays up before update leaves it.
     */
    private static final int DELAY_TIME = 20;
    /**
     * Target ms between ticks. changeBackImage subtracts the time update took.
     */
    private static final long PAINT_TIME = 85;
    /**
     * Codes that pointerReleased stores for touches on the Yes and No buttons. processKey also
     * accepts other codes for each answer.
     */
    private static final int KEY_YES = -21;
    private static final int KEY_NO = -22;

    public static final int HDPI_WIDTH = 480;
    public static final int HDPI_HEIGHT = 800;

    /**
     * Cleared in STATE_DESTROYED, so a tick arriving later only calls destroySplash.
     */
    private boolean mUseTimer = true;

    /**
     * While true, each tick schedules the next one and touches on the buttons are ignored. While
     * false the tick loop stops after one pass.
     */
    private boolean mStartAnimation;
    private boolean mDisplaySoundAsk;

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

    /**
     * A new bitmap is allocated on every onDraw, and cleanSplash recycles whichever one is stored
     * last.
     */
    private Bitmap mCanvasImg;
    private Graphics mCanvasGraphics;

    private MediaPlayer mMusic;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mKey;
    private int mCurrentState;
    private int mAnimationState;
    /**
     * Frames drawn in the current phase. paint adds one per frame and update resets it to 0 when a
     * phase ends.
     */
    private int mTimer;
    /**
     * Pixels a logo moves for the frame codes in mAnimationInfo: two steps down for -2, one step
     * up for -4.
     */
    private int mStep = 3;
    /**
     * Spacing and hit-box padding in pixels. initView scales it by sRatio, truncating to an int.
     */
    private int mOffsetMargin = 10;

    private Activity mActivity;
    /**
     * Resources of this app's own package, used only to look up the raw opening sound. They stay
     * null if the lookup fails.
     */
    private Resources mRes = null;
    private RefreshHandler mRefreshHandler;
    private boolean mIsLandscapeMode = false;
    private GameInterface.AnimationCompleteCallback mCallback;

    /**
     * The intent action and category that verifyManifest requires one of this app's activities to
     * declare.
     */
    private static final String ACTION_CMGC_GAME = "android.intent.action.CHINAMOBILE_OMS_GAME";
    private static final String CATEGORY_CMGC_GAME = "android.intent.category.CHINAMOBILE_GAMES";

    /**
     * Sets only the activity and the state. It does not call initSplash or getDpiRatio, so no
     * images, screen size or tick handler exist until something calls them.
     */
    public OpeningAnimation(Activity activity) {
        super(activity);
        mCurrentState = STATE_DRAW_SOUNDASK;
        mActivity = activity;
    }

    /**
     * isLowVersion only affects getDpiRatio, where it reduces the scale on 240 dpi screens.
     */
    public OpeningAnimation(Activity activity, boolean isNeedSoundAsk, boolean isLowVersion, GameInterface.AnimationCompleteCallback callback) {
        super(activity);
        mCurrentState = STATE_DRAW_SOUNDASK;
        initView(activity, isNeedSoundAsk, isLowVersion, callback);
    }

    public OpeningAnimation(Activity activity, GameInterface.AnimationCompleteCallback callback) {
        super(activity);
        mCurrentState = STATE_DRAW_SOUNDASK;
        initView(activity, true, false, callback);
    }

    public OpeningAnimation(Activity activity, boolean isNeedSoundAsk, GameInterface.AnimationCompleteCallback callback) {
        super(activity);
        mCurrentState = STATE_DRAW_SOUNDASK;
        initView(activity, isNeedSoundAsk, false, callback);
    }

    /**
     * mActivity must be set before getDpiRatio, which reads the window manager through it.
     * Image.context is set before initSplash creates any Image.
     */
    private void initView(final Activity activity, boolean isNeedSoundAsk, boolean isLowVersion, GameInterface.AnimationCompleteCallback callback) {
        mActivity = activity;
        Image.context = activity;
        mCallback = callback;

        // If the package lookup fails, mRes stays null and the orientation stays portrait, because
        // both assignments are inside the same try.
        try {
            mRes = activity.getPackageManager().getResourcesForApplication(activity.getApplicationInfo());
            mIsLandscapeMode = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        getDpiRatio(isLowVersion);

        // Compound assignment truncates: at 160 dpi, 10 * 0.667 gives 6.
        mOffsetMargin *= sRatio;

        initSplash(50, isNeedSoundAsk, activity);

        // The alert is shown while the splash keeps running. Only a click on it finishes the
        // activity.
        if (!verifyManifest()) {
            Util.showAlertDialog(mActivity, ResourcesUtil.getRString("gc_billing_cmgc_game_tag"), new OnClickListener() {
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Reads the display size and derives sRatio from densityDpi. At 160 dpi the ratio is 0.667. At
     * 320 dpi it is 1.333, which is clamped to 1, and the usable height is cut by 50 px.
     */
    public void getDpiRatio(boolean isLowVersion) {
        DisplayMetrics metric = new DisplayMetrics();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metric);

        mScreenWidth =display.getWidth();
        mScreenHeight =display.getHeight();
        int densityDpi = metric.densityDpi;
        sRatio = ((float) densityDpi) / 240;
        if (sRatio > 1) {
            mScreenHeight = mScreenHeight - 50;
            sRatio = 1f;
        }
        // On a 240 dpi screen in low version mode the ratio becomes 1 * 0.7 = 0.7.
        if (isLowVersion && (240 == densityDpi)) {
            sRatio = (float) (sRatio * 0.7);
        }
    }

    /**
     * Asks the package manager which activities answer the action and category, and returns true
     * only when one of them belongs to this application's package. An empty result gives false.
     */
    private boolean verifyManifest() {
        Intent mainIntent = new Intent(ACTION_CMGC_GAME);
        mainIntent.addCategory(CATEGORY_CMGC_GAME);
        PackageManager pm = mActivity.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        String packageName = mActivity.getApplication().getPackageName();
        for (ResolveInfo info : apps) {
            if (info.activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * delayTime is the wait before the first tick. Without the question the view starts in the
     * logo state with mStartAnimation true, so ticks keep running. With the question the loop
     * stops after the first tick until a touch restarts it.
     */
    public void initSplash(int delayTime, boolean isNeedSoundAsk, Context context) {
        mDisplaySoundAsk = isNeedSoundAsk;
        if (!mDisplaySoundAsk) {
            mCurrentState = STATE_DRAW_LOGO;
            mStartAnimation = true;
        } else {
            mCurrentState = STATE_DRAW_SOUNDASK;
            mStartAnimation = false;
        }
        // All loads share one try, so a failure leaves that image and every later one null. paint
        // would then throw, and onDraw catches it.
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
            e.printStackTrace();
        }

        // A Handler created without a Looper binds to the looper of the thread calling the
        // constructor, so ticks run on that thread.
        mRefreshHandler = new RefreshHandler();
        mRefreshHandler.sleep(delayTime);
    }

    /**
     * Recycles and nulls every image, the last frame bitmap and the music player. The null checks
     * let it run again after an earlier call.
     */
    public void cleanSplash() {
        mStartAnimation = false;
        for (int i = 0; i < 3; i++) {
            if (mLogo != null && mLogo[i] != null) {
                mLogo[i].recycle();
                mLogo[i] = null;
            }
            if (mMid != null && mMid[i] != null) {
                mMid[i].recycle();
                mMid[i] = null;
            }
        }
        if (mCanvasImg != null && !mCanvasImg.isRecycled()) {
            mCanvasImg.recycle();
        }
        if (mStar != null) {
            mStar.recycle();
        }
        if (mSoundAsk != null) {
            mSoundAsk.recycle();
        }
        if (mCMCCGameTitle != null) {
            mCMCCGameTitle.recycle();
        }
        if (mTitle != null) {
            mTitle.recycle();
        }
        if (mRocker != null) {
            mRocker.recycle();
        }
        if (mLogoNew != null) {
            mLogoNew.recycle();
        }
        if (mSoundYes != null) {
            mSoundYes.recycle();
        }
        if (mSoundNo != null) {
            mSoundNo.recycle();
        }
        if (mSoundYesFocus != null) {
            mSoundYesFocus.recycle();
        }
        if (mSoundNoFocus != null) {
            mSoundNoFocus.recycle();
        }

        mLogo = null;
        mMid = null;
        mStar = null;
        mSoundAsk = null;
        mSoundYes = null;
        mSoundNo = null;
        mSoundYesFocus = null;
        mSoundNoFocus = null;
        mLogoNew = null;
        mCMCCGameTitle = null;
        mTitle = null;
        mRocker = null;
        mCanvasImg = null;
        mCanvasGraphics = null;
        // If stop or release throws, mMusic stays non-null and only a garbage collection is
        // requested.
        if (mMusic != null) {
            try {
                if (mMusic.isPlaying()) {
                    mMusic.stop();
                }
                mMusic.release();
                mMusic = null;
            } catch (Exception ex) {
                System.gc();
            }
        }

        System.gc();
    }

    /**
     * Advances the state machine once per tick, reading mTimer as incremented by paint. In the
     * logo state the phases last 8, 3, 15 and 20 frames, about 46 frames or roughly 3.9 s at one
     * frame per 85 ms tick.
     */
    public void update() {
        switch (mCurrentState) {
            // Neither constructor nor initSplash sets this state, so it runs only if mCurrentState
            // is set to it elsewhere.
            case STATE_DRAW_STAR:
                if (mTimer >= DELAY_TIME) {
                    if (mDisplaySoundAsk) {
                        mCurrentState = STATE_DRAW_SOUNDASK;
                    } else {
                        mCurrentState = STATE_DRAW_LOGO;
                    }
                    mTimer = mKey = 0;
                }
                break;
            // processKey reads mKey before it is cleared, so only a code stored since the last
            // tick counts. Without a valid code the state stays the same.
            case STATE_DRAW_SOUNDASK:
                if (mDisplaySoundAsk) {
                    if (processKey()) {
                        mCurrentState = STATE_DRAW_LOGO;
                    }
                } else {
                    mCurrentState = STATE_DRAW_LOGO;
                }
                mTimer = mKey = 0;
                break;
            case STATE_DRAW_LOGO:
                // The player is created once, from the raw resource opening_sound.
                // MediaPlayer.create returns null on failure, and the exception from start() is
                // swallowed, so mMusic stays null and creation is tried again on the next tick.
                if (mMusic == null && sIsMusicOn) {
                    try {
                        mMusic = MediaPlayer.create(mActivity, mRes.getIdentifier("opening_sound", "raw", mActivity.getPackageName()));
                        mMusic.start();
                    } catch (Exception ignored) {
                    }
                }

                switch (mAnimationState) {
                    case ANIMI_0:
                        if (mTimer >= 8) {
                            mTimer = 0;
                            mAnimationState = ANIMI_1;
                        }
                        break;
                    // Only the background and rocker are drawn in this phase, for 3 frames.
                    case ANIMI_1:
                        if (mTimer >= 3) {
                            mTimer = 0;
                            mAnimationState = ANIMI_2;
                        }
                        break;
                    case ANIMI_2:
                        // paint indexes mAnimationInfo with mTimer, so this reset must happen
                        // before a frame with mTimer equal to the length is drawn. A limit is
                        // reached or passed, since a redraw between two ticks also advances mTimer.
                        if (mTimer >= mAnimationInfo.length) {
                            mTimer = 0;
                            mAnimationState++;
                        }

                        break;
                    // After 20 frames of the logos at rest, the next tick reports completion.
                    case ANIMI_3:

                        if (mTimer >= 20) {
                            mTimer = 0;
                            mCurrentState = STATE_DESTROYED;
                        }

                        break;
                }
                break;
            // Clearing both flags stops changeBackImage from scheduling another tick. The callback
            // runs before destroySplash frees the images.
            case STATE_DESTROYED:
                mUseTimer = false;
                mStartAnimation = false;
                if (mCallback != null) mCallback.onAnimationCompleted(sIsMusicOn);
                destroySplash();

                return;
            default:
                break;
        }
    }

    /**
     * Fills the area that paint uses with black. When sRatio was clamped this area is 50 px
     * shorter than the display.
     */
    private void cls(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, mScreenWidth, mScreenHeight);
    }

    // One row per frame, one column per logo: values >= 0 show the rotating image,
    // -2, -3 and -4 show the logo shifted down, in place or shifted up; -1 hides it.
    private int[][] mAnimationInfo = new int[][]{
            {-1, -1, -1},
            {-1, 0, -1},
            {-1, -1, -1},
            {-1, 0, 1},
            {1, -1, 2},
            {2, 0, 1},
            {1, -1, 2},
            {-1, -2, 0},
            {0, -4, -1},
            {-1, -3, 0},
            {-2, -3, -1},
            {-4, -3, 0},
            {-3, -3, -1},
            {-3, -3, -2},
            {-3, -3, -3}};

    /**
     * Static and only set to true here, so once any instance pauses, onResume always restarts the
     * ticks.
     */
    static boolean sPaused = false;

    /**
     * View has no onPause or onResume, so these run only when the host calls them. Pausing drops
     * the pending tick.
     */
    protected void onPause() {
        sPaused = true;
        unloadPage();
    }

    /**
     * Starts a fresh handler whose first tick comes after 50 ms. The tick continues only if
     * mStartAnimation is true.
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
     * Removes only tick messages (what 0). A message queued by sleepMore stays queued on the old
     * handler.
     */
    public void unloadPage() {
        if (mRefreshHandler != null) {
            mRefreshHandler.removeMessages(0);
            mRefreshHandler = null;
        }
    }

    /**
     * Wraps the canvas and a new screen-sized bitmap in Graphics and paints one frame. A draw
     * after cleanSplash finds null images, and the resulting exception is caught and printed.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            mCanvasImg = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
            mCanvasGraphics = new Graphics(canvas, mCanvasImg);
            paint(mCanvasGraphics);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the current state and advances mTimer once per frame on every path, through the early
     * returns or the final increment.
     */
    protected void paint(Graphics g) {
        switch (mCurrentState) {
            case STATE_DRAW_STAR: {
                cls(g);
                g.drawImage(mTitle, (mScreenWidth / 2) - (mTitle.getWidth() / 2), (mScreenHeight / 4), 80);
                g.setClip(0, 0, mScreenWidth, mScreenHeight);
                break;
            }

            case STATE_DRAW_SOUNDASK: {
                cls(g);

                // Buttons sit at the bottom corners, one margin from the edges. With screen height
                // 800, button height 60 and margin 10, the y is 730.
                int soundYs = mScreenHeight - mSoundYes.getHeight() - mOffsetMargin;
                g.drawImage(mKey == KEY_YES ? mSoundYesFocus : mSoundYes, mOffsetMargin, soundYs, 96);
                g.drawImage(mKey == KEY_NO ? mSoundNoFocus : mSoundNo, mScreenWidth - mSoundNo.getWidth() - mOffsetMargin, soundYs, 96);

                // In portrait the question is placed above the buttons by its height plus eight
                // margins: 730 - 100 - 80 = 550 for a 100 px image. In landscape it shares the
                // buttons' row, between them.
                soundYs -= mIsLandscapeMode ? 0 : (mSoundAsk.getHeight() + mOffsetMargin * 8);
                g.drawImage(mSoundAsk, (mScreenWidth - mSoundAsk.getWidth()) / 2, soundYs, 96);

                soundYs = soundYs - mLogoNew.getHeight() - mOffsetMargin;
                g.drawImage(mLogoNew, (mScreenWidth - mLogoNew.getWidth()) / 2, soundYs, 96);
                // The title is centred in the space above the logo: a logo top of 420 and a title
                // height of 80 give (420 - 80) / 2 = 170.
                soundYs = (soundYs - mTitle.getHeight()) / 2;
                g.drawImage(mTitle, (mScreenWidth - mTitle.getWidth()) / 2, soundYs, 96);
                break;
            }

            case STATE_DRAW_LOGO: {
                cls(g);

                g.drawImage(mRocker, (mScreenWidth - mRocker.getWidth()) / 2, (mScreenHeight - mRocker.getHeight()) / 2, 96);

                switch (mAnimationState) {
                    case ANIMI_0:
                        // Centres the logo and title as one pair. With width 480, logo 100 and
                        // title 200, the logo x is 90, ending at 190, and the title x is 190 plus
                        // two margins.
                        g.drawImage(mLogo[1], (mScreenWidth - mLogo[1].getWidth() - mCMCCGameTitle.getWidth()) / 2, (mScreenHeight - mLogo[1].getHeight()) / 2, 96);
                        g.drawImage(mCMCCGameTitle, (mScreenWidth + mLogo[1].getWidth() - mCMCCGameTitle.getWidth()) / 2 + mOffsetMargin * 2, (mScreenHeight - mCMCCGameTitle.getHeight()) / 2, 96);
                        mTimer++;
                        return;
                    case ANIMI_1:
                        break;
                    case ANIMI_2:
                        int width = mRocker.getWidth();
                        int xRocker = (mScreenWidth - width) / 2;
                        int x = 0;
                        int y = 0;
                        for (int i = 0; i < 3; i++) {
                            // The row is picked by frame number and the column by logo, so mTimer
                            // must stay below the 15 rows; update handles the reset.
                            int animImg = mAnimationInfo[mTimer][i];
                            // Each logo is centred in one third of the rocker width. For example,
                            // rocker 300 and logo 80 give x = xRocker + 10 + 100 * i.
                            x = xRocker + (width / 3 - mLogo[i].getWidth()) / 2 + i * width / 3;
                            y = (mScreenHeight - mLogo[i].getHeight()) / 2;
                            if (animImg >= 0) {
                                // The rotating image replaces the logo for this frame and is
                                // centred by its own size, which may differ from the logo's.
                                x = xRocker + (width / 3 - mMid[i].getWidth()) / 2 + i * width / 3;
                                y = (mScreenHeight - mMid[i].getHeight()) / 2;
                                g.drawImage(mMid[i], x, y, 96);
                                continue;
                            } else if (animImg == -2) {
                                g.drawImage(mLogo[i], x, y + mStep * 2, 96);
                            } else if (animImg == -3) {
                                g.drawImage(mLogo[i], x, y, 96);
                            } else if (animImg == -4) {
                                g.drawImage(mLogo[i], x, y - mStep, 96);
                            }

                        }
                        mTimer++;
                        return;
                    // Same positions as the logo columns in ANIMI_2, all at rest, matching the
                    // last row of mAnimationInfo.
                    case ANIMI_3:
                        int logoWidth = mRocker.getWidth();
                        int logoX = (mScreenWidth - logoWidth) / 2;
                        for (int i = 0; i < 3; i++) {
                            g.drawImage(mLogo[i], (logoX + (logoWidth / 3 - mLogo[i].getWidth()) / 2) + i * logoWidth / 3, (mScreenHeight - mLogo[i].getHeight()) / 2, 96);
                        }

                        mTimer++;
                        return;
                    default:
                        mTimer++;
                        return;
                }
            }
        }
        // Reached by STATE_DRAW_STAR and STATE_DRAW_SOUNDASK and by ANIMI_1, which only breaks out
        // of the inner switch.
        mTimer++;
    }

    /**
     * Maps mKey to the sound choice. KEY_YES, -6 or 21 turn sound on, and KEY_NO, -7 or 22 turn it
     * off. Returns false for any other code and leaves sIsMusicOn unchanged.
     */
    public boolean processKey() {
        boolean isValid = false;
        if (mKey == KEY_YES || mKey == -6 || mKey == 21) {
            sIsMusicOn = true;
            isValid = true;
        }
        if (mKey == KEY_NO || mKey == -7 || mKey == 22) {
            sIsMusicOn = false;
            isValid = true;
        }
        return isValid;

    }

    /**
     * One tick: runs update and, while mStartAnimation holds, requests a redraw and schedules the
     * next tick.
     */
    public void changeBackImage() {
        if (mUseTimer) {
            long begin = System.currentTimeMillis();
            update();
            if (mStartAnimation) {
                postInvalidate();
                long end = System.currentTimeMillis();
                // Keeps a steady pace: if update took 5 ms, the next tick comes 80 ms later. If
                // update took 85 ms or more, the next tick waits a fixed 10 ms.
                if (end - begin < PAINT_TIME) {
                    mRefreshHandler.sleep(PAINT_TIME - (end - begin));
                } else {
                    mRefreshHandler.sleep(10);
                }
            }
        } else {
            destroySplash();
        }
    }

    /**
     * Message 0 drives the ticks. Any other message, which sleepMore sends, opens the start page
     * URL from Const.
     */
    class RefreshHandler extends Handler {

        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                changeBackImage();
            } else {
                GameInterface.openUrl(mActivity, Const.G_10086_CN_START);
            }
        }

        /**
         * Removing pending tick messages before sending keeps at most one tick queued, so repeated
         * calls reset the delay instead of stacking ticks.
         */
        public void sleep(long delayMillis) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }

        /**
         * Same replace-then-send rule for message 1.
         */
        public void sleepMore(long delayMillis) {
            removeMessages(1);
            sendMessageDelayed(obtainMessage(1), delayMillis);
        }
    }

    /**
     * Stores the code only. paint reads it to highlight a button, and the next update tick reads
     * it in processKey.
     */
    public void keyPressed(int key) {
        mKey = key;
    }

    /**
     * Called with needUpdate false on finger down, which highlights a button and redraws, and true
     * on finger up, which starts the ticks so update reads the stored choice. Moving from Yes to
     * No before lifting picks No, because the code is overwritten.
     */
    public void pointerReleased(int x, int y, boolean needUpdate) {
        // The images are null after cleanSplash, so touches after cleanup do nothing.
        if (null == mSoundYes || null == mSoundNo) {
            return;
        }
        // The hit box is the image's rectangle from getX/getY, widened by mOffsetMargin on each
        // side.
        if ((x >= mSoundYes.getX() - mOffsetMargin) && (x <= mSoundYes.getX() + mSoundYes.getWidth() + mOffsetMargin) && (y >= mSoundYes.getY() - mOffsetMargin) && (y <= mSoundYes.getY() + mSoundYes.getHeight() + mOffsetMargin)) {
            // Once the animation runs, including when the question was skipped, button touches are
            // ignored.
            if (mStartAnimation) {
                return;
            } else {
                keyPressed(KEY_YES);
                // On finger down this stays false, so only finger up schedules the tick that
                // processes the choice.
                mStartAnimation = needUpdate;
                if (mStartAnimation) {
                    mRefreshHandler.sleep(PAINT_TIME);
                } else {
                    postInvalidate();
                }
            }
        } else if ((x >= mSoundNo.getX() - mOffsetMargin) && (x <= mSoundNo.getX() + mSoundNo.getWidth() + mOffsetMargin) && (y >= mSoundNo.getY() - mOffsetMargin) && (y <= mSoundNo.getY() + mSoundNo.getHeight() + mOffsetMargin)) {
            if (mStartAnimation) {
                return;
            } else {
                keyPressed(KEY_NO);
                mStartAnimation = needUpdate;
                if (mStartAnimation) {
                    mRefreshHandler.sleep(PAINT_TIME);
                } else {
                    postInvalidate();
                }
            }
        } else {
            // Clears the highlight. Before the animation starts, a touch outside the buttons opens
            // the web page when the finger is lifted.
            keyPressed(0);
            if (!mStartAnimation && needUpdate) {
                GameInterface.openUrl(mActivity, Const.G_10086_CN_START);
            }
        }
    }

    /**
     * Finger down and finger up both go to pointerReleased. Move and cancel are ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pointerReleased(x, y, false);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                pointerReleased(x, y, true);
                break;
        }
        // Returning true for every event keeps the view receiving move and up events after a down.
        return true;
    }

    /**
     * Frees images and music first, then drops pending ticks. Any exception is printed and not
     * thrown.
     */
    public void destroySplash() {
        try {
            cleanSplash();
            unloadPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    /**
     * Changes the size used for clearing, layout and the per-frame bitmap. It does not recompute
     * sRatio.
     */
    public void setScreenWidth(int screenWidth) {
        this.mScreenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.mScreenHeight = screenHeight;
    }
}
