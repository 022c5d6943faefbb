/*
 * Extends the base Model to add monster face effects. Each effect code is a family code times ten
 * plus a variant, and that family is stored in ALAppController.currentMonsterType. The code is
 * used to choose content names, random video actions, sound file paths and video lengths.
 * setEffect sends the chosen code to the native GL2JNILib and sets shouldDoAction, which
 * handleRevealActions later reads to run timed reveal actions through playRevealAnimation. The
 * first constructor restores a saved effect with readEffectFile. The second constructor writes the
 * effect with saveEffect, which stores the effect next to the image so a later load can read it
 * back. UI work and native calls from worker threads go through the static handler.
 */
package ly.appt.monsterfy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apptly.glJni.GL2JNILib;
import com.valdenor.apps.livemonstercamera.R;
import com.valdenor.apps.livemonstercamera.storage.AppStorage;
import com.valdenor.apps.newphoto.NewPhotoActivity;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.RotateGestureDetector;
import ly.appt.SoundEffects;
import ly.appt.blazar.Model;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.helper.GLSnapshotHelper;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;

/**
 * Many methods cast mContext to NewPhotoActivity and look up views by id, so the model only works
 * while that activity is its context.
 */
public class MonsterfyModel extends Model {

	
    /**
     * Effect codes. Integer division by ten gives the family used by getContentType,
     * getRandomVideoAction and currentMonsterType: ZOMBIE0, ZOMBIE1 and ZOMBIE2 give families 0, 1
     * and 2, and WOLF2 (102) gives family 10. This means ZOMBIE1 (10) and the werewolf family (10)
     * share a number, but one is a code and the other is a family.
     */
    public final static int ZOMBIE0 = 0;
    public final static int ZOMBIE1 = 10;
    public final static int ZOMBIE2 = 20;
    public final static int WOLF = 100;
    public final static int WOLF2 = 102;
    public final static int WOLF4 = 104;
    public final static int VAMPIRE = 200;
    public final static int GHOUL = 300;
    public final static int GHOST = 400;
    public final static int GHOST1 = 401;
    public final static int GHOST2 = 402;
    public final static int DEVIL = 501;
    public final static int PUPPET = 600;
    public final static int INSECT = 700;
    public final static int CYCLOPS = 800;
    public final static int CYCLOPS1 = 801;
    public final static int BRIDE = 900;
    public final static int CLOWN = 1000;
    public final static int DEMON = 1100;
    public final static int MEDUSA = 1200;
    public final static int LIGHTNINGDEMON = 1300;
    public final static int ALIEN = 1400;
    public final static int ROBOT = 1500;

    /**
     * EDIT and BUYALL are codes of entries in the effects strip that are not monsters; 9999/10 and
     * 10000/10 match no family, so they get empty content strings and video action 0.
     */
    public final static int NONE_ACTION_INDEX = 0;
    public final static int EDIT = 9999;
    public final static int BUYALL = 10000;
    
    /**
     * monster_effect is the code now applied. monster_effect_org is the code read from the effect
     * file, and didChangeEffect compares the two.
     */
    protected int monster_effect, monster_effect_org;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that initialises this
     * class. Runnables posted from the sleeper threads below therefore run on that thread, not on
     * the workers.
     */
    private static final Handler handler = new Handler();

    /**
     * Starts true and becomes false once the user taps the invite button. After that, setEffect no
     * longer blocks GHOST1 and GHOST2 for this instance.
     */
    private boolean effectValid = true;


	// --------------------- sound effect --------------------//
    /** 0, touch of sun */
    public final int MONSTERFY_EVENT_TOUCHOFSUN = 0;

    /** 1, silver cross */
    public final int MONSTERFY_EVENT_SILVERCROSS = 1;

    /** 2, holy water */
    public final int MONSTERFY_EVENT_HOLYWATER = 2;

    /** 3, red eye */
    public final int MONSTERFY_EVENT_REDEYE = 3;

    /** 4, full moon */
    public final int MONSTERFY_EVENT_FULLMOON = 4;

    /** 5, gun shot pistol */
    public final int MONSTERFY_EVENT_GUNSHOTPISTOL = 5;

    /** 6, gun shot shot gun */
    public final int MONSTERFY_EVENT_GUNSHOTSHOTGUN = 6;

    /** 7, gun shot machine gun */
    public final int MONSTERFY_EVENT_GUNSHOTMACHINEGUN = 7;

    /** 8, complete burning */
    public final int MONSTERFY_EVENT_FIRE = 8;

    /** 9, water piranha */
    public final int MONSTERFY_EVENT_PIRANHA = 9;

    /** 10, electrocution */
    public final int MONSTERFY_EVENT_ELECTROCUTE = 10;
	
    /**
     * Candidate actions for getRandomVideoAction, one list per family. The same numbers are keys
     * in getVideoSoundPath and setCurrentVideoParameters. Werewolf and vampire both use 21 and 22,
     * and getVideoSoundPath tells them apart by currentMonsterType.
     */
    int zombie_video_actions[] = { 56, 57, 58, 60, 64 };
    int vampire_video_actions[] = { 17, 18, 19, 21, 22 };

    int wolf_video_actions[] = { 20, 21, 22, 34, 35 };
    int clown_video_actions[] = { 82, 83 };
    int robot_video_actions[] = { 60, 61, 62, 63, 64 };

    /**
     * Set only by the second constructor and passed on by writeFiles; the first constructor leaves
     * both at their default null.
     */
    public FaceVectors face;
    public Bitmap bitmap;

    /**
     * Empty override: this model has no detail view to close.
     */
    public void closeDetailView() {}


    /**
     * Reports whether the effect needs saving. The answer is true when the code differs from the
     * one loaded, or when an edit flag is set on the same code. Reading the flag also clears it,
     * so a second call with the code unchanged returns false.
     */
    @Override
    public boolean didChangeEffect() {
        boolean rc;

        if (monster_effect == monster_effect_org) {
            if (!didEdit) {
                rc = false;
            } else {
                rc = true;
                didEdit = false;
            }
        } else {
            rc = true;
        }

        return rc;
    }

    /**
     * Stops playing sound and all native events before the base class handles the tap, so nothing
     * from the previous effect keeps running.
     */
    @Override
	public void effectRadioButtonTapped() {
        SoundEffects.stopSound();

        GL2JNILib gl2jniLib = engine.getGl2jniLib();
        gl2jniLib.stopAllEvents();
        super.effectRadioButtonTapped();
	}

    /**
     * Maps an exact effect code, not its family, to a content name stored in ALAppController.
     * Codes not listed, such as EDIT and BUYALL, give an empty string.
     */
    String getContentName(int epetFace) {
        String rc = "";
        switch (epetFace) {
            case CYCLOPS:
                rc = "cyclops_huge_iris";
                break;

            case CYCLOPS1:
                rc = "cyclops_green_skin";
                break;

            case ZOMBIE0:
                rc = "zombie_arrow";
                break;

            case ZOMBIE1:
                rc = "zombie_crowbar";
                break;

            case ZOMBIE2:
                rc = "zombie_joker_mouth";
                break;

            case GHOUL:
                rc = "ghoul_head_bolt";
                break;

            case GHOST:
                rc = "ghost_green_no_eyes";
                break;

            case GHOST1:
                rc = "ghost_yellow_eye_glow";
                break;

            case GHOST2:
                rc = "ghost_orange_skull";
                break;

            case DEVIL:
                rc = "devil_short_tan_horns";
                break;

            case PUPPET:
                rc = "puppet_marionette";
                break;

            case VAMPIRE:
                rc = "vampire_pale_original";
                break;

            case INSECT:
                rc = "insect_orange_eye";
                break;

            case BRIDE:
                rc = "bride_corpse";
                break;

            case DEMON:
                rc = "demon_fire_eyes";
                break;

            case MEDUSA:
                rc = "medusa_copper_snakes";
                break;

            case LIGHTNINGDEMON:
                rc = "demon_lightning";
                break;

            case CLOWN:
                rc = "clown_neon";
                break;

            case WOLF4:
                rc = "werewolf_hairy";
                break;

            case WOLF2:
                rc = "werewolf_ghost_eye";
                break;

            case WOLF:
                rc = "werewolf_scratched_nose";
                break;

            case ALIEN:
                rc = "alien_tv_static";
                break;
            case ROBOT:
                rc = "robot_battle";
                break;
                
        }
        return rc;

    }

    /**
     * Maps an effect code to its family label using integer division by ten. For example, GHOST2
     * (402) gives 40 and "Ghost", CLOWN (1000) gives 100 and "Clown", and ZOMBIE2 (20) gives 2 and
     * "Zombie". Families 110 and 130 both give "Demon".
     */
    String getContentType(int epetFace) {
        String rc = "";
        switch (epetFace / 10) {
            case 0:
            case 1:
            case 2:
                rc = "Zombie";
                break;
            case 10:
                rc = "Werewolf";
                break;

            case 20:
                rc = "Vampire";
                break;

            case 30:
                rc = "Ghoul";
                break;

            case 40:
                rc = "Ghost";
                break;

            case 50:
                rc = "Devil";
                break;

            case 60:
                rc = "Puppet";
                break;

            case 70:
                rc = "Insect";
                break;

            case 80:
                rc = "Cyclops";
                break;

            case 90:
                rc = "Bride";
                break;

            case 100:
                rc = "Clown";
                break;

            case 110:
                rc = "Demon";
                break;

            case 120:
                rc = "Medusa";
                break;
            case 130:
                rc = "Demon";
                break;

            case 140:
                rc = "Alien";
                break;
            
            case 150:
                rc = "Robot";
                break;

            default:
                break;

        }
        return rc;
    }

    /**
     * Reads the GL framebuffer region into a bitmap. If the watermark drawable decodes, a second
     * savePixels overload returns an image that combines the snapshot with the watermark;
     * otherwise the plain snapshot is returned. The watermark is decoded again on every call.
     */
    @Override
    public Bitmap getPixels(int x, int y, int width, int height, GL10 gl)
    {
        Bitmap b = GLSnapshotHelper.savePixels(x, y, width, height, gl);
        Resources r = ApptlyApplication.context().getResources();
        Bitmap waterMark = BitmapFactory.decodeResource(r, R.drawable.watermark);
        if ( waterMark != null ) {
            Bitmap waterMarkedImage = GLSnapshotHelper.savePixels(x, y, width, height, gl, b, waterMark);
            return waterMarkedImage;
        }
        else {
            return b;
        }
    }

    /**
     * Picks the next video action for the applied effect's family. Devil, ghost, puppet, lightning
     * demon and alien each have one fixed action. Other families draw uniformly from their list;
     * medusa (120) shares the vampire list. For example, CLOWN 1000 gives family 100, so the
     * result is 82 or 83. Codes with no family, such as EDIT, return 0.
     */
    @Override
    public int getRandomVideoAction() {

        int rc = 0;

        int epetFace = monster_effect / 10;
        
        // A new Random is made on every call; nothing is kept between picks.
        Random r = new Random();
        switch(epetFace) {
        case 50:
            rc = 91;
            break;

        case 20:
        case 120:
            rc = vampire_video_actions[r.nextInt(vampire_video_actions.length)];
            break;

        case 10:
            rc = wolf_video_actions[r.nextInt(wolf_video_actions.length)];
            break;

        case 0:
        case 1:
        case 2:
        case 30:
        case 70:
        case 80:
        case 90:
        case 110:
             rc = zombie_video_actions[r.nextInt(zombie_video_actions.length)];
            break;

        case 40:
            rc = 90;
            break;

        case 60:
            rc = 92;
            break;
            
        case 100:
             rc = clown_video_actions[r.nextInt(clown_video_actions.length)];
           break;
           
        case 130:
            rc = 93;
            break;
            
        case 140:
            rc = 94;
            break;

        case 150:
            rc = robot_video_actions[r.nextInt(robot_video_actions.length)];
            break;
            
        default:
            break;
        }

        return rc;

    }

    /**
     * Builds the path of the sound for a video action. The file is chosen by currentMonsterType
     * and the action number, so the same number can name different files: for example, 21 is
     * wolf_revealc22050m for family 10 and growla22050m for families 20 and 120. An action that
     * matches no case leaves the name empty, so the path ends in "videosound/.mp4".
     */
    @Override
    protected String getVideoSoundPath(int action)
    {

       String name = "";
        // Family 10 is the werewolf group (WOLF, WOLF2, WOLF4), not ZOMBIE1, whose family is 1.
        if (ALAppController.currentMonsterType == 10) {

           switch (action) {
               case 20 :
                   name = "wolf_revealb22050m";
                   break;

               case 21 :
                   name = "wolf_revealc22050m";
                   break;

               case 22 :
                   name = "wolf_reveald22050m";
                   break;

               case 34 :
                   name = "wolf_growla22050m";
                   break;

               case 35 :
                   name = "wolf_growlb22050m";
                   break;

               default:
                   break;
           }
           
            
        } else if (ALAppController.currentMonsterType == 20 || ALAppController.currentMonsterType == 120 ) {

           switch (action) {
               case 17 :
                   name = "reveala22050m";
                   break;

               case 18 :
                   name = "tongue22050m";
                   break;

               case 19 :
                   name = "flick_open22050m";
                   break;

               case 21 :
                   name = "growla22050m";
                   break;

               case 22 :
                   name = "growlb22050m";
                   break;

               default:
                   break;
           }


        } else if (ALAppController.currentMonsterType == 150) {
        	 switch (action) {
	        	 case 60 :
	                name = "robotify_reveala";
	                break;
            
	        	case 61 :
	                name = "robotify_revealb";
	                break;
	                
	        	case 62 :
	                name = "robotify_revealc";
	                break;
       	
	        	case 63 :
	                name = "robotify_reveald";
	                break;
            
	        	case 64 :
	                name = "robotify_frenzya";
	                break;
	 
		        default:
		             break;
        	 }
        }
		else {
            
            // Every family without its own branch lands here, including zombies, clown, ghost,
            // devil, puppet, lightning demon and alien. That is why their action numbers do not
            // overlap inside this switch.
            switch (action) {

                case 0 :
                    name = "zombify_idle_video";
                    break;

                case 82 :
                    name = "monsterify_joker_laugh01";
                    break;

                case 83 :
                    name = "monsterify_joker_laugh02";
                    break;

                case 73:
                    name = "zombify_electrocution_video";
                    break;

                case 74:
                    name = "zombify_fire_video";
                    break;

                case 75:
                    name = "zombify_piranha_video";
                    break;

                case 70:
                    name = "zombify_gunshot_gun_video";
                    break;

                case 72:
                    name = "zombify_gunshot_machinegun_video";
                    break;

                case 71:
                    name = "zombify_gunshot_shotgun_video";
                    break;

                case 90:
                    name = "monsterify_ghost_puke_video";
                    break;

                case 91:
                    name = "monsterify_devil_tongue_video";
                    break;

                case 92:
                    name = "monsterify_puppet_bite_video";
                    break;

                case 93:
                    name = "monsterify_lighting_demon_video";
                    break;

                case 94:
                    name = "monsterify_alien_video";
                    break;
                    
                case 64 :
                    name = "zombify_frenzya";
                    break;
                    
                case 60 :
                    name = "zombify_reveala";
                    break;

                case 56 :
                    name = "zombify_meat";
                    break;

                case 57 :
                    name = "zombify_teeth";
                    break;

                case 58 :
                    name = "zombify_tongue";
                    break;

                default:
                    break;

            }

        }

        // The path is rooted in the app's storage directory and always gets an .mp4 suffix.
        return AppStorage.getBlazarDir()   + "videosound/" + name + ".mp4";

    }

    /**
     * Runs on a touch down and hides the tap tutorial image. clearAnimation comes first, so a
     * running animation stops and cannot keep drawing the view after it is made invisible.
     */
    @Override
    public void handleActionDown() {

        // remove tap tutorial
        ImageView tutImg = (ImageView) (((NewPhotoActivity) mContext).findViewById(R.id.tapTutorialImage));
        tutImg.clearAnimation();
        tutImg.setVisibility(View.INVISIBLE);

    }

    /**
     * All three gesture handlers forward the event to their detector. Each detector resets the
     * native prop number when the touch ends.
     */
    @Override
    public void handlePanGesture(MotionEvent event) {

        detector.onTouchEvent(event);
    }

    /**
     * Runs the reveal only once per selection. setEffect sets shouldDoAction, and the flag is
     * cleared here before anything is scheduled, so repeated calls during the wait do not queue a
     * second reveal. A worker thread sleeps for 1000 and then posts playRevealAnimation to the
     * handler, which keeps the wait off the handler's thread.
     */
    @Override
    public void handleRevealActions() {
        if (shouldDoAction) {
            shouldDoAction = false;
            try {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    playRevealAnimation();

                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
                t.start();
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }

    }

    @Override
    public void handleRotationGesture(MotionEvent event)
    {
        rotateGestureDetector.onTouchEvent(event);

    }

    @Override
    public void handleScaleGesture(MotionEvent event)
    {
        scaleGestureDetector.onTouchEvent(event);
    }

    @Override
    public void onViewCreated() {

        showProgressBar();
	}

    /**
     * Plays a family-specific sequence of native actions, chosen by currentMonsterType. These
     * timings add to the 1000 wait in handleRevealActions; for zombies, for example, action 60
     * fires about 2000 after the reveal is triggered. Families not listed get no reveal.
     */
    void playRevealAnimation() {

        final GL2JNILib gl2jniLib = engine.getGl2jniLib();

            // For zombie families 0 to 2, a worker thread sleeps for 1000 and then posts action 60
            // to the handler.
            switch (ALAppController.currentMonsterType) {
                case 0 :
                case 1 :
                case 2 :
                    try {
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(1000);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            engine.getGl2jniLib().makeAction(60);
                                        }
                                    });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        t.start();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                // Werewolf: growl action 34 starts at once, and reveal action 20 is posted after a
                // 4000 sleep. If the sleep is interrupted, the exception is printed and action 20
                // is still posted.
                case 10 :
                    engine.getGl2jniLib().makeAction(34);

                    try {
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(4000);
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        engine.getGl2jniLib().makeAction(20);
                                    }
                                });
                            }
                        });
                        t.start();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                // Vampire: action 19 starts at once and action 20 follows 1000 later, using
                // postDelayed instead of a worker thread.
                case 20 :

                    gl2jniLib.makeAction(19);

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            gl2jniLib.makeAction(20);

                        }
                    }, 1000);
                    break;

                // Devil: the tongue starts at 1000 and stops at 3000, so it runs for about 2000
                // between the two posted calls.
                case 50 :

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            gl2jniLib.startDevilTongue();

                        }
                    }, 1000);

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            gl2jniLib.stopDevilTongue();

                        }
                    }, 3000);

           
                    break;
                case 60 :

                    gl2jniLib.makeAction(56);
                    break;

                
                default:

                    break;
            }

	}

    /**
     * Restarts the demon fire after an edit; no other effect needs anything here.
     */
    public void postEdit() {
	    if (monster_effect == DEMON) {
	        engine.getGl2jniLib().demonFireStart();
        }
    }

    /**
     * Clears isProcessing 500 after the face loads. The Handler created here binds to the calling
     * thread's Looper. The effect-specific startup matches the block that setEffect posts, so a
     * loaded effect starts the same way as one just picked.
     */
    @Override
    public void postLoadingFace()
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isProcessing = false;
            }
        }, 500);

        handler.post(new Runnable() {
            @Override
            public void run() {

                GL2JNILib gl2jniLib = engine.getGl2jniLib();

                if (monster_effect == GHOUL) {
                    gl2jniLib.startMonsterfyEvent(10);
                } else if (monster_effect == BRIDE) {
                    shouldShowTapTutorial = true;
                } else if (monster_effect == MEDUSA) {
                    gl2jniLib.startMedusaStone();
                }
            }
        });
    }

    /**
     * prepareEditMode and prepareToGoBackToScrollView both stop the bite animation before the base
     * class changes mode.
     */
    @Override
	public void prepareEditMode()
    {
        engine.getGl2jniLib().stopBiteAnimation();

        super.prepareEditMode();
	}

    @Override
    public void prepareToGoBackToScrollView()
    {
        engine.getGl2jniLib().stopBiteAnimation();
        super.prepareToGoBackToScrollView();
    }

    /**
     * Reads the saved effect from "effect" under imageDirPath. The result sets both monster_effect
     * and monster_effect_org, so didChangeEffect starts out false. The native library is told the
     * code, and the content type and name are published to ALAppController.
     */
    @Override
    protected void readEffectFile()
    {
        MonsterfyEffectFile s = MonsterfyEffectFile.read(imageDirPath + "/effect");
        this.effect = s.effect;
        monster_effect = monster_effect_org = s.monster_effect;
        engine.getGl2jniLib().applyMonsterfyEffect(monster_effect);

        ALAppController.currentContentType = getContentType(monster_effect);
        ALAppController.currentContentName = getContentName(monster_effect);

    }

    /**
     * Writes the effect together with the current monster_effect to the same "effect" file that
     * readEffectFile reads.
     */
    @Override
    protected void saveEffect(Effect effect)
    {
        this.effect = effect;

        Log.w("msg", "1 imageDirPath " + imageDirPath);

        MonsterfyEffectFile s = new MonsterfyEffectFile(effect, monster_effect);
        s.writeFile(imageDirPath + "/effect");
    }

    /**
     * Selects the effect of the strip's last child; if the container is null or empty, nothing
     * happens.
     */
    @Override
    public void scrollToStore() {

        EffectsHorizontalScrollView effectsScrollView = (EffectsHorizontalScrollView) (((NewPhotoActivity) mContext).findViewById(R.id.effects_scroll_view));
        LinearLayout container = effectsScrollView.getContainer();
        if (container != null && container.getChildCount() > 0) {

            View v = container.getChildAt(container.getChildCount() - 1);
            EffectView ev = (EffectView) v;
            effectsScrollView.setSelectedEffect(ev.getEffect());
        }
    }

    /**
     * Hides every item's selection view and then shows the one whose effect mode equals the given
     * code. When more than one item matches, the last wins. When none match, index stays 0 and the
     * first item is highlighted; for example, a strip of 5 with no match highlights child 0.
     */
    void selectButtonAtIndex(int the_monster_effect) {


        EffectsHorizontalScrollView effectsScrollView = (EffectsHorizontalScrollView) (((NewPhotoActivity) mContext).findViewById(R.id.effects_scroll_view));
        LinearLayout container = effectsScrollView.getContainer();
        if (container != null && container.getChildCount() > 0) {

            int index = 0;
            for (int i = 0; i < container.getChildCount(); i++) {
                EffectView effect = (EffectView) container.getChildAt(i);
                if (effect != null) {
                    effect.findViewById(R.id.selectionView).setVisibility(View.GONE);
                    if (effect.getEffect().getEffectMode(true) == the_monster_effect) {
                        index = i;
                    }
                }
            }

            EffectView effect = (EffectView) container.getChildAt(index);
            if (effect != null) {
                effect.findViewById(R.id.selectionView).setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Sets the length and delay that the base class uses for the video of an action. Every call
     * first resets to a length of 6000 and a delay of 0, so an action not listed here, such as 56,
     * keeps those defaults.
     */
    @Override
    protected void setCurrentVideoParameters(int action)
    {
        currentVideoLength = 6000;
        currentVideoDelay = 0;

         switch (action) {
            case 64 :
                currentVideoLength = 10000;
                break;

            case 71 :
                currentVideoLength = 12500;
                currentVideoDelay = 0;
                break;

            case 70 :
                currentVideoLength = 12500;
                currentVideoDelay = 0;
                break;

             case 72 :
                 currentVideoLength = 12500;
                 currentVideoDelay = 0;
                 break;

            case 73 :
                currentVideoLength = 20000;
                currentVideoDelay = 0;
                break;

            case 74:
                 currentVideoLength = 19500;
                 currentVideoDelay = 0;
                break;
                
            case 75:
                currentVideoLength = 21700;
                currentVideoDelay = 0;
               break;
               
            case 82:
                currentVideoLength = 5800;
                currentVideoDelay = 0;
               break;

            case 83:
                currentVideoLength = 6500;
                currentVideoDelay = 0;
               break;
               
                
            case 90:
                currentVideoLength = 5000;
                currentVideoDelay = 0;
               break;
               
            case 91:
                currentVideoLength = 3500;
                currentVideoDelay = 0;
               break;
                
            case 92:
                currentVideoLength = 12000;
                currentVideoDelay = 0;
               break;
               
            case 93:
                currentVideoLength = 9000;
                currentVideoDelay = 0;
               break;
               
            case 94:
                currentVideoLength = 8500;
                currentVideoDelay = 0;
               break;
                
            default:
            	break;
        }

    }

    /**
     * Applies a newly picked effect. A null effect only hides the progress bar, and picking the
     * code already applied returns without doing anything.
     */
    @Override
    public void setEffect(final Effect effect) {

        if (effect == null) {
            hideProgressBar();
            return;
        }

       final  int the_monster_effect = effect.getEffectMode(true);

        Resources res = mContext.getResources();

        if (the_monster_effect == monster_effect) return;

        // GHOST1 and GHOST2 are locked unless numOfHorde is at least 2 or everything is purchased.
        // While locked, a dialog is shown and the method returns without applying the effect. Once
        // effectValid is false, this check is skipped.
        if (effectValid && (the_monster_effect == GHOST1 || the_monster_effect == GHOST2) &&
                ALAppController.numOfHorde < 2 && !ALAppController.didPurchaseAll()) {

            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle(res.getString(R.string.invite_title)).setMessage(
                    res.getString(R.string.invite_message));

            // Set the positive button
            alert.setPositiveButton(R.string.invite,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cleared before the share intent starts, so later picks of the locked
                            // ghosts in this model pass the check.
                            effectValid = false;
                            // Sends the share text plus package name as a plain-text ACTION_SEND,
                            // letting the user choose the receiving app.
                            String a = Glob.share_string + Glob.package_name;
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, a);
                            mContext.startActivity(sendIntent);

                        }
                    });
            alert.create().show();
            return;
        }

        // Stops the old sound and native events before anything new is applied, so two effects
        // never run together.
        SoundEffects.stopSound();

        final GL2JNILib gl2JNILib = engine.getGl2jniLib();
        engine.getGl2jniLib().stopAllEvents();

        // EDIT switches to edit mode and leaves monster_effect and currentMonsterType unchanged.
        if (the_monster_effect == EDIT)
        {
            prepareEditMode();
        }
        else
        {
            // Stores the family (for example, MEDUSA 1200 gives 120) for playRevealAnimation and
            // getVideoSoundPath. It also sets shouldDoAction so the next handleRevealActions call
            // plays the reveal.
            ALAppController.currentMonsterType  = the_monster_effect / 10;
            shouldDoAction = true;
            monster_effect = the_monster_effect;
            showProgressBar();
            gl2JNILib.applyMonsterfyEffect(the_monster_effect);
            gl2JNILib.makeFatReq();

            // isProcessing is set back to true here; postLoadingFace clears it again 500 after the
            // face loads.
            isProcessing = true;
            shouldShowTapTutorial = false;

            // Posted so that the strip highlight, the effect startup and the window flag run after
            // the current message. FLAG_NOT_TOUCHABLE makes the activity window stop receiving
            // touches.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    selectButtonAtIndex(the_monster_effect);

                    if (GHOUL == the_monster_effect) {
                        gl2JNILib.startMonsterfyEvent(10);
                    } else if (BRIDE == the_monster_effect) {
                        shouldShowTapTutorial = true;
                    } else if (MEDUSA == the_monster_effect) {
                        gl2JNILib.startMedusaStone();
                    }

                    ((NewPhotoActivity)mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                }
            });
            hideProgressBar();
            // super.setEffect runs after monster_effect has changed and after the native library
            // has the new code.
            super.setEffect(effect);
            ALAppController.currentContentType = getContentType(the_monster_effect);
            ALAppController.currentContentName = getContentName(the_monster_effect);

            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

    }

    /**
     * Uses the effect field as last set by readEffectFile, saveEffect or setEffect. It highlights
     * the matching item and tells the strip which effect is selected.
     */
    @Override
    public void setSelectedEffect()
    {

        selectButtonAtIndex(effect.getEffectMode(true));

        EffectsHorizontalScrollView effectsScrollView = (EffectsHorizontalScrollView) (((NewPhotoActivity) mContext).findViewById(R.id.effects_scroll_view));
        effectsScrollView.setSelectedEffect(effect);
    }

    /**
     * Refreshes the strip. Items whose title does not start with "Invite" get their title as
     * center text. An invite item is remembered only while numOfHorde is below 2, and when there
     * are several the last one wins.
     */
    @Override
    public void updateEffectsHorizontalScrollView() {

        EffectsHorizontalScrollView effectsScrollView = (EffectsHorizontalScrollView) (((NewPhotoActivity) mContext).findViewById(R.id.effects_scroll_view));
        LinearLayout container = effectsScrollView.getContainer();
        if (container != null && container.getChildCount() > 0) {

            effectsScrollView.update();

            int inviteIndex = -1;
            for (int i = 0; i < container.getChildCount(); i++) {
                EffectView effect = (EffectView) container.getChildAt(i);
                if (effect != null) {
                    String txt = effect.getEffect().getTitle();

                    if (!txt.startsWith("Invite")) {
                        effect.setCenterText(txt);
                    } else if (ALAppController.numOfHorde < 2) {
                        inviteIndex = i;

                    }


                }
            }

            // do notification
            ImageView badge = (ImageView) (((NewPhotoActivity) mContext).findViewById(R.id.invite_badge));
            // The badge is hidden first, so it only shows again when the invite condition below
            // still holds.
            badge.setVisibility(View.INVISIBLE);

            if (inviteIndex != -1 && !ALAppController.didPurchaseAll()) {
                float scale = mContext.getResources().getDisplayMetrics().density;

                EffectView ev = (EffectView) container.getChildAt(0);

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) badge.getLayoutParams();
                // Margins in dp scaled to px. At density 1.5 with inviteIndex 3: 1.5 * (68 * 3 - 22)
                // = 273 px left and 1.5 * 18 = 27 px top.
                lp.leftMargin = (int) (scale * (68 * inviteIndex - 22));
                lp.topMargin = (int) (scale * 18);

                badge.setLayoutParams(lp);
                badge.setVisibility(View.VISIBLE);

            }

            // After a full purchase, the first BUYALL item is hidden and the method returns, so
            // later items are not checked.
            if (ALAppController.didPurchaseAll()) {


                for (int i = 0; i < container.getChildCount(); i++) {
                    EffectView effect = (EffectView) container.getChildAt(i);
                    if (effect != null) {
                        if (effect.getEffect().getEffectMode(true) == BUYALL) {
                            effect.setVisibility(View.GONE);
                            return;
                        }

                    }
                }

            }
        }
    }

    /**
     * Has the native library refresh the thumbnail, then saves the effect file; it always reports
     * true.
     */
    @Override
    public boolean updateThumbnailIfNeeded()
    {
        engine.getGl2jniLib().updateThumbnail();
        saveEffect(effect);
        return true;
    }

	/**
	 * Writes the bitmap and face stored by the second constructor.
	 */
	@Override
    public void writeFiles() {
        writeFiles(bitmap, face);
	}


    /**
     * Built in both constructors and fed by the handle*Gesture methods.
     */
    PanGestureListener listener;
    PanGestureDetector detector;
    CustomRotationGetstureDetector rotateGestureDetector;

    CustomScaleGetstureDetector scaleGestureDetector;

    /**
     * Returning true marks each scroll as handled. The deltas are divided by the GL view height;
     * for example, a 50 drag on an 800-high view gives 0.0625.
     */
    class PanGestureListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float w = ((NewPhotoActivity)mContext).editFragment.getGlViewWidth();
            float h = ((NewPhotoActivity)mContext).editFragment.getGlViewHeight();
            float mx = -distanceX / h;
            float my = distanceY / h;
            GL2JNILib gl2JNILib = engine.getGl2jniLib();
            return true;
        }
    }

    /**
     * Lets the base detector process the event first. When the touch lifts or is cancelled, the
     * native prop number is set to -1. It returns false whatever the base returned.
     */
    class PanGestureDetector extends GestureDetector {

        public PanGestureDetector(Context ctx, GestureDetector.OnGestureListener listener) {
            super(ctx, listener);

        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {

            super.onTouchEvent(ev);

            GL2JNILib gl2JNILib = engine.getGl2jniLib();

            // getAction without masking matches ACTION_UP only for the primary pointer; secondary
            // pointer ups carry an index in the upper bits.
            switch(ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;

                case MotionEvent.ACTION_UP:
                    gl2JNILib.setPropNumber(-1);
                    break;

                case MotionEvent.ACTION_CANCEL: {
                    gl2JNILib.setPropNumber(-1);
                    break;
                }
            }

            return false;
        }

    }


    /**
     * Same pattern as the pan detector: the base rotation detector runs first, then the prop
     * number is reset to -1 on up or cancel.
     */
    class CustomRotationGetstureDetector extends RotateGestureDetector {

        public CustomRotationGetstureDetector(RotateGestureDetector.OnRotateListener listener) {
            super(listener);

        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {

            super.onTouchEvent(ev);

            GL2JNILib gl2JNILib = engine.getGl2jniLib();

            switch(ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;

                case MotionEvent.ACTION_UP:
                    gl2JNILib.setPropNumber(-1);
                    break;

                case MotionEvent.ACTION_CANCEL: {
                    gl2JNILib.setPropNumber(-1);
                    break;
                }
            }

            return false;
        }

    }

    /**
     * Same pattern again for scaling: the base detector runs first, then the prop number is reset
     * to -1 on up or cancel.
     */
    class CustomScaleGetstureDetector extends ScaleGestureDetector {

        public CustomScaleGetstureDetector(Context ctx, ScaleGestureDetector.OnScaleGestureListener listener) {
            super(ctx, listener);

        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {

            super.onTouchEvent(ev);

            GL2JNILib gl2JNILib = engine.getGl2jniLib();

            switch(ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;

                case MotionEvent.ACTION_UP:
                    gl2JNILib.setPropNumber(-1);
                    break;

                case MotionEvent.ACTION_CANCEL: {
                    gl2JNILib.setPropNumber(-1);
                    break;
                }
            }

            return false;
        }

    }

	/**
	 * Restores a saved photo. The super constructor runs before readEffectFile. The effect file
	 * fills monster_effect, then setLoaded marks the model ready, and currentMonsterType is taken
	 * from the loaded code.
	 */
	public MonsterfyModel(Context context, String androidPath) {
        super(context, androidPath);

        listener = new PanGestureListener();
        detector = new PanGestureDetector(ApptlyApplication.context(), listener);
        rotateGestureDetector = new CustomRotationGetstureDetector(
                new RotateGestureDetector.SimpleOnRotateGestureDetector() {
                    @Override
                    public boolean onRotate(float delta, float centerX, float centerY) {
                        float w = ((NewPhotoActivity)mContext).editFragment.getGlViewWidth();
                        float h = ((NewPhotoActivity)mContext).editFragment.getGlViewHeight();
                        GL2JNILib gl2JNILib = engine.getGl2jniLib();
                        return true;
                    }
                });

        scaleGestureDetector = new CustomScaleGetstureDetector(ApptlyApplication.context(), new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScaleBegin (ScaleGestureDetector detector) {

                return true;
            }

            @Override
            public void onScaleEnd (ScaleGestureDetector detector) {

                return;
            }
            // Focus is scaled to 0..1 of the GL view, with y flipped so the bottom is 0. For
            // example, a focus at (240, 200) on a 480 by 800 view gives 0.5 and 0.75.
            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                float w = ((NewPhotoActivity)mContext).editFragment.getGlViewWidth();
                float h = ((NewPhotoActivity)mContext).editFragment.getGlViewHeight();
                GL2JNILib gl2JNILib = engine.getGl2jniLib();
                float mx = detector.getFocusX() / w;
                float my = 1.0f - detector.getFocusY() / h;
                float zoom = detector.getScaleFactor();
                return true;
            }
        });

        // setup monsterfy
        shouldResetEvent = false;
		// shouldResetEvent and isSetUp are both false on this path; the creating constructor sets
		// both to true.
		isSetUp = false;

        readEffectFile();

        setLoaded();
		// currentVideoAction starts at 0, which getVideoSoundPath maps to the idle video sound for
		// families without their own branch.
		currentVideoAction = 0;	// reset the currentVideoAction for MonsterfyModel
        isProcessing = true;

        ALAppController.currentMonsterType = monster_effect / 10;
	}


    /**
     * Creates a model for a new photo. initializeCreate runs on the bitmap, then saveEffect writes
     * the file. monster_effect is still its default 0 at that point, so the file records 0 until a
     * later setEffect and saveEffect. face and bitmap are stored for writeFiles.
     */
    public MonsterfyModel(Context context, String androidPath, Bitmap bitmap, FaceVectors face, Effect effect, boolean isEditing) {
        super(context, androidPath);

        listener = new PanGestureListener();
        detector = new PanGestureDetector(ApptlyApplication.context(), listener);
        rotateGestureDetector = new CustomRotationGetstureDetector(
                new RotateGestureDetector.SimpleOnRotateGestureDetector() {
                    @Override
                    public boolean onRotate(float delta, float centerX, float centerY) {
                        float w = ((NewPhotoActivity)mContext).editFragment.getGlViewWidth();
                        float h = ((NewPhotoActivity)mContext).editFragment.getGlViewHeight();
                        float rot = delta;
                        // The rotation centre is scaled the same way as the scale focus: x over
                        // the width, and y flipped over the height.
                        float mx = centerX/w;
                        float my = 1.0f - centerY/h;
                        GL2JNILib gl2JNILib = engine.getGl2jniLib();
                        return true;
                    }
                });

        scaleGestureDetector = new CustomScaleGetstureDetector(ApptlyApplication.context(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                return;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                float w = ((NewPhotoActivity) mContext).editFragment.getGlViewWidth();
                float h = ((NewPhotoActivity) mContext).editFragment.getGlViewHeight();
                GL2JNILib gl2JNILib = engine.getGl2jniLib();
                float mx = detector.getFocusX() / w;
                float my = 1.0f - detector.getFocusY() / h;
                float zoom = detector.getScaleFactor();

                return true;
            }
        });

        // setup monsterfy
        initializeCreate(bitmap);
        saveEffect(effect);
        // Unlike the restoring constructor, this path does not set currentMonsterType; it keeps
        // whatever value it already had until setEffect runs.
        shouldResetEvent = true;
        isSetUp = true;

        this.face = face;
        this.bitmap = bitmap;
        currentVideoAction = 0; // reset the currentVideoAction for MonsterfyModel
        isProcessing = true;
    }

}
