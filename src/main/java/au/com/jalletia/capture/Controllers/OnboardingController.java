/*
 * Runs a seven-page onboarding slideshow on top of a SparkleMotion pager layout. Pages 0 to 5 are
 * blank pager pages, and their visuals are decor views (lanyard, cards, envelope, titles) that
 * move with the page offset; page 6 holds an event-code page. onCreateView inflates the layout,
 * calls buildDecorForPages (which sets the screen size and particle bitmaps) and then
 * buildTextViewsForPages, and wires a page listener that updates the progress bar, fires confetti,
 * limits swiping and fades the controls. Page 2 blocks forward movement until hasCameraPermission
 * becomes true through recievedCameraPermission. Reaching the last page stores a finishedTutorial
 * flag, and a later onCreateView that sees it jumps straight to that page.
 */
package au.com.jalletia.capture.Controllers;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Onboarding.TranslationInterpolator;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.ViewPagerAdapter;
import au.com.jalletia.capture.Widgets.CustomViewPager;
import au.com.jalletia.capture.Widgets.Onboarding.OnboardingEnterEventCodePage;
import au.com.jalletia.capture.Widgets.Onboarding.OnboardingExportCard;
import au.com.jalletia.capture.Widgets.Onboarding.OnboardingNotesContent;
import au.com.jalletia.capture.Widgets.Onboarding.OnboardingProfileCard;
import au.com.jalletia.capture.Widgets.Onboarding.OnboardingQualifyingQuestionContents;
import au.com.jalletia.capture.Widgets.Onboarding.OnboardingWelcomeCard;
import au.com.jalletia.capture.Widgets.SlideshowProgressDrawable;

import com.bluelinelabs.conductor.Controller;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;
import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Decor;
import com.ifttt.sparklemotion.Page;
import com.ifttt.sparklemotion.SparkleMotion;
import com.ifttt.sparklemotion.SparkleViewPagerLayout;
import com.ifttt.sparklemotion.animations.AlphaAnimation;
import com.ifttt.sparklemotion.animations.RotationAnimation;
import com.ifttt.sparklemotion.animations.ScaleAnimation;
import com.ifttt.sparklemotion.animations.TranslationAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * onCreateView assigns the view fields once, and the page listener, the click handlers and
 * recievedCameraPermission read them afterwards, so none of those may run before onCreateView.
 */
public class OnboardingController extends Controller
{
    /**
     * Screen size in pixels. It is filled in buildDecorForPages and read by every size and
     * position below.
     */
    private Point point;
    /**
     * Every percentage below is a fraction of the screen height point.y. This negative one starts
     * the lanyard above the top edge: on a 2000 px tall screen its y is -160.
     */
    private final float LANYARD_OFFSET_PERCENTAGE = -0.08f;
    /**
     * Gives the card height: 2000 px * 0.45 = 900 px.
     */
    private final float CARD_HEIGHT_PERCENTAGE = 0.45f;
    /**
     * The card width is this fraction of the card height, not of the screen width: 900 px * 0.7 =
     * 630 px.
     */
    private final float CARD_WIDTH_PERCENTAGE = 0.7f;
    /**
     * Gives the card top: 2000 * 0.15 = 300 px. Together with the height, the card's vertical
     * centre is at 0.15 + 0.225 = 0.375 of the screen, which is where confetti is emitted.
     */
    private final float CARD_TOP_OFFSET_PERCENTAGE = 0.15f;
    /**
     * Makes the envelope pieces wider than the card: 630 px * 1.2 = 756 px.
     */
    private final float ENVELOPE_SIZE_MODIFIER = 1.2f;

    /**
     * The title row sits at 0.6 and the subtitle row at 0.64 of the screen height, which is 1200
     * px and 1280 px on a 2000 px screen, so the subtitle is 80 px lower.
     */
    private final float TITLE_OFFSET_PERCENTAGE = 0.6f;
    private final float SUBTITLE_OFFSET_PERCENTAGE = 0.64f;

    private SlideshowProgressDrawable progressDrawable;
    private TextView nextView, skipView;
    private Button cameraPermissionButton;
    private TextView cameraPermissionDisabledButton;
    private View root;

    /**
     * Used only to set the allowed swipe direction. Paging itself goes through
     * viewPagerLayout.getViewPager().
     */
    CustomViewPager viewPager;

    /**
     * Set from the real permission in onCreateView and switched to true only by
     * recievedCameraPermission. While it is false, page 2 blocks both forward swipes and Next.
     */
    private boolean hasCameraPermission = false;

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container)
    {
        // With RETAIN_DETACH, Conductor keeps this view when the controller is detached, so the
        // decor and animation setup below is not rebuilt on every detach.
        setRetainViewMode(RetainViewMode.RETAIN_DETACH);

        // attachToRoot is false because Conductor adds the returned view to the container itself.
        root = getActivity().getLayoutInflater().inflate(R.layout.onboarding_layout, container, false);

        progressDrawable = root.findViewById(R.id.progress_bar);
        // Six dots because onPageSelected passes position - 1: page 1 maps to dot 0 and page 6 to
        // dot 5, while page 0 maps to -1.
        progressDrawable.setPageCount(6);
        progressDrawable.setUnselectedPaint(Color.parseColor("#55000000"));

        SparkleViewPagerLayout viewPagerLayout = root.findViewById(R.id.view_pager_layout);
        viewPager = root.findViewById(R.id.view_pager);

        // Add decor to views in the ViewPager.
        SparkleMotion sparkleMotion = SparkleMotion.with(viewPagerLayout);

        // buildDecorForPages must run first. It sets the field point and fills the particle lists
        // that later code reads.
        buildDecorForPages(sparkleMotion);
        // Must come after buildDecorForPages. It builds the title and subtitle decor for pages 0
        // to 4.
        buildTextViewsForPages(viewPagerLayout, sparkleMotion);

        OnboardingAdapter adapter = new OnboardingAdapter();

        nextView = root.findViewById(R.id.next);
        skipView = root.findViewById(R.id.skip);
        cameraPermissionButton = root.findViewById(R.id.camera_permission);
        // Both camera buttons start transparent but stay clickable. Their click handlers ignore
        // taps until the page-2 fade-in has reached alpha 1.
        cameraPermissionButton.setAlpha(0);
        cameraPermissionDisabledButton = root.findViewById(R.id.camera_permission_disable);
        cameraPermissionDisabledButton.setAlpha(0);

        // The result decides whether page 2 needs the camera buttons at all.
        hasCameraPermission = EntegyTools.hasPermission(getActivity(), Manifest.permission.CAMERA);
        if (hasCameraPermission)
        {
            // With permission already granted, the buttons are removed from layout. The page
            // listener's alpha animations then have no visible effect.
            cameraPermissionButton.setVisibility(View.GONE);
            cameraPermissionDisabledButton.setVisibility(View.GONE);
        }
        else
        {
            // Request code 1 is used. A tap during the 300 ms fade, or on any page other than 2,
            // is ignored because alpha is below 1 there.
            cameraPermissionButton.setOnClickListener(v -> {
                if(cameraPermissionButton.getAlpha() >= 1)
                    EntegyTools.requestPermission(getActivity(), Manifest.permission.CAMERA, 1);
            });

            cameraPermissionDisabledButton.setOnClickListener(v -> {
                // This button counts as a granted permission. It unlocks swiping and next on page
                // 2 without the camera. Like the button above, it counts only at full alpha.
                if(cameraPermissionDisabledButton.getAlpha() >= 1)
                    recievedCameraPermission();
            });
        }

        viewPagerLayout.getViewPager().setAdapter(adapter);
        // onPageSelected is the single place that reacts to page changes. In order, it updates the
        // progress bar and currentPage, fires the page's confetti, sets swipe limits, fades the
        // camera buttons, stops the previous confetti, and fades the controls for the last page or
        // the other pages.
        viewPagerLayout.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Page 1 selects dot 0. Page 0 passes -1.
                progressDrawable.setSelectedIndex(position - 1);
                // Read by the Next handler to apply the page-2 gate.
                currentPage = position;

                // Only pages 2 to 5 get a burst. Pages 0, 1 and 6 have no particle list.
                switch (position)
                {
                    case 2:
                        generateParticles(profileParticles);
                        break;
                    case 3:
                        generateParticles(qualifyingParticles);
                        break;
                    case 4:
                        generateParticles(notesParticles);
                        break;
                    case 5:
                        generateParticles(exportParticles);
                        break;
                }

                // Pages 0 and 1 allow only the right direction. Page 2 without permission allows
                // only left, so the user cannot pass it by swiping. Every other case allows both.
                if(position == 0 || position == 1)
                    viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.right);
                else if(position == 2 && !hasCameraPermission)
                    viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.left);
                else
                    viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.all);

                // The camera buttons are shown only on page 2 and hidden on every other page. The
                // 300 ms fade-in is also the window during which taps are ignored.
                if(position == 2)
                {
                    cameraPermissionButton.animate().alpha(1).setDuration(300).start();
                    cameraPermissionDisabledButton.animate().alpha(1).setDuration(300).start();
                }
                else
                {
                    cameraPermissionButton.animate().alpha(0).setDuration(300).start();
                    cameraPermissionDisabledButton.animate().alpha(0).setDuration(300).start();
                }

                // Stops the burst started for the previous page, so its confetti does not carry
                // onto the new page.
                if (manager != null)
                    manager.terminate();

                // If this is the end card
                if (position == viewPagerLayout.getViewPager().getAdapter().getCount() - 1)
                {
                    // With a count of 7, this is page 6. Next, Skip and the progress bar fade out,
                    // and the flag value "1" is saved for the check at the end of onCreateView.
                    nextView.animate().alpha(0).setDuration(300).start();
                    skipView.animate().alpha(0).setDuration(300).start();
                    progressDrawable.animate().alpha(0).setDuration(300).start();
                    EntegyTools.setSharedPref(getActivity(), "finishedTutorial", "1");
                }
                else
                {
                    // Inside this branch hasCameraPermission is false, so Next dims to 0.2 over
                    // 150 ms and looks disabled. recievedCameraPermission later restores it to 1.
                    if(position == 2 && !hasCameraPermission)
                        nextView.animate().alpha(hasCameraPermission ? 1 : 0.2f).setDuration(150).start();
                    else
                        nextView.animate().alpha(1).setDuration(300).start();
                    skipView.animate().alpha(1).setDuration(300).start();
                    progressDrawable.animate().alpha(1).setDuration(300).start();
                }
            }
        });

        // Advances one page with smooth scrolling. On page 2 without permission it does nothing,
        // matching the swipe limit set in the listener.
        nextView.setOnClickListener(v -> {
            if(currentPage == 2 && !hasCameraPermission)
                return;

            viewPagerLayout.getViewPager().setCurrentItem(viewPagerLayout.getViewPager().getCurrentItem() + 1, true);
        });

        // Fades the whole pager out over 300 ms, jumps while it is invisible, then fades it back
        // in after a 100 ms delay. The controls fade out here because the last page hides them
        // anyway.
        skipView.setOnClickListener(v -> {
            viewPagerLayout.animate().alpha(0.0f).setDuration(300).withEndAction(()->{
                // The item passed is the count, one past the last index. ViewPager clamps it to
                // the last page, 6, which runs the listener's end-card branch.
                viewPagerLayout.getViewPager().setCurrentItem(viewPagerLayout.getViewPager().getAdapter().getCount(), true);
                viewPagerLayout.animate().alpha(1.0f).setDuration(300).setStartDelay(100).start();
            }).start();
            skipView.animate().alpha(0).setDuration(300).start();
            nextView.animate().alpha(0).setDuration(300).start();
            progressDrawable.animate().alpha(0).setDuration(300).start();
        });

        // A user who has finished before gets the same fade-and-jump as Skip, 300 ms after
        // creation. A first-time user stays on page 0 for 1.5 s and is then moved to page 1.
        if(EntegyTools.getSharedPref(getActivity(), "finishedTutorial").equals("1"))
            new Handler().postDelayed(()-> {
                viewPagerLayout.animate().alpha(0.0f).setDuration(300).withEndAction(()->{
                    viewPagerLayout.getViewPager().setCurrentItem(viewPagerLayout.getViewPager().getAdapter().getCount(), true);
                    viewPagerLayout.animate().alpha(1.0f).setDuration(300).setStartDelay(100).start();
                }).start();
            }, 300);
        else
            new Handler().postDelayed(()-> viewPagerLayout.getViewPager().setCurrentItem(1), 1500);

        return root;
    }

    /**
     * Starts at 0 to match the pager's first page. It is updated only in onPageSelected.
     */
    private int currentPage = 0;
    /**
     * Holds the most recent burst. It is assigned 100 ms after a page change and terminated on the
     * next one.
     */
    private ConfettiManager manager;
    /**
     * Filled once in buildDecorForPages: profile gets 1 bitmap, qualifying 1, notes 3 and export
     * 2. Each list must be non-empty, because the generator calls random.nextInt(size).
     */
    private ArrayList<Bitmap> profileParticles = new ArrayList<>();
    private ArrayList<Bitmap> qualifyingParticles = new ArrayList<>();
    private ArrayList<Bitmap> notesParticles = new ArrayList<>();
    private ArrayList<Bitmap> exportParticles = new ArrayList<>();

    /**
     * Fires one burst of confetti from the card centre, using bitmaps picked from the given list.
     */
    private void generateParticles(ArrayList<Bitmap> particleList)
    {
        // Runs 100 ms after the page change. It reads the field point, which buildDecorForPages
        // has already set.
        new Handler().postDelayed(()->{

            // Each confetto gets a random bitmap from the captured list. With the notes list of 3,
            // each index has a one-in-three chance.
            ConfettoGenerator bitmapConfettiGenerator = new ConfettoGenerator() {
                @Override
                public Confetto generateConfetto(Random random) {
                    Bitmap bitmap = particleList.get(random.nextInt(particleList.size()));
                    return new BitmapConfetto(bitmap);
                }
            };

            // Horizontally centred, vertically at the card centre. On a 1080 x 2000 screen that is
            // x = 540 and y = 300 + 450 = 750.
            ConfettiSource confettiSource = new ConfettiSource(point.x / 2, (int) (point.y * CARD_TOP_OFFSET_PERCENTAGE + point.y * CARD_HEIGHT_PERCENTAGE / 2));

            // An emission duration of 0 with an initial count of 20 releases all 20 pieces at
            // once, with no ongoing stream. Both velocity axes pass 0 and 400 dp in pixels, so
            // pieces scatter in all directions. The pieces are bounded by the full screen, fade as
            // 1 - t, and live 1000 ms.
            manager = new ConfettiManager(getActivity(), bitmapConfettiGenerator, confettiSource, root.findViewById(R.id.particles))
                    .setEmissionDuration(0)
                    .setNumInitialCount(20)
                    .setVelocityX(0f, EntegyTools.dpToPx(getActivity(), 400))
                    .setVelocityY(0f, EntegyTools.dpToPx(getActivity(), 400))
                    .setBound(new Rect(0,0,point.x,point.y))
                    .enableFadeOut(t -> 1f-t)
                    .setTTL(1000);

            manager.animate();
        }, 100);
    }

    /**
     * Seven pages. Only the last has real content; the others are blank because their visuals are
     * the SparkleMotion decor layered over the pager.
     */
    private class OnboardingAdapter extends ViewPagerAdapter{

        @Override
        public int getCount() {
            // The progress bar's six dots and the last-page checks in onCreateView both depend on
            // this count.
            return 7;
        }

        @Override
        protected View getView(int position, ViewGroup container)
        {
            switch (position)
            {
                case 6:
                {
                    return letsBeginScreen();
                }
            }

            // An empty placeholder so pages 0 to 5 can scroll while the decor supplies what is
            // shown.
            return new View(container.getContext());
        }

        private View letsBeginScreen()
        {
            return new OnboardingEnterEventCodePage(getActivity());
        }
    };

    /**
     * Builds a title and a subtitle for each of pages 0 to 4. Each is a layered decor over
     * pageRange(i, i + 1) and gets two horizontal moves: x runs from point.x to 0 on page i, and
     * from 0 to -point.x on page i + 1, with y fixed to its row.
     */
    private void buildTextViewsForPages(SparkleViewPagerLayout sparkleViewPagerLayout, SparkleMotion sparkleMotion)
    {
        List<Decor> decorBuilders = new ArrayList<>();

        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // This local shadows the field point. It reads the same display size, so the text rows
        // line up with the card sizes built in buildDecorForPages.
        Point point = new Point();
        display.getSize(point);

        // The five entries map to pages 0 to 4. titles and subtitles must have the same length,
        // because the loop indexes both with i.
        String[] titles = {
            "Welcome to Capture",
            "Scan Badges",
            "Qualify Leads",
            "Take Notes",
            "Export"
        };

        String[] subtitles = {
            "The easy way to capture and manage leads at your event",
            "Capture attendee details in a flash. Even if you’re offline, your leads are saved!",
            "Easily sort your leads with star ratings and pre-set questions.",
            "Jot down your conversation details for great post event follow-ups!",
            "Send details, notes and more to your email. For your leads or your whole team’s!"
        };


        for (int i = 0; i < titles.length; i++)
        {
            // Inflated without a parent, so the layout_ attributes on the XML root are not
            // applied.
            TextView textView = (TextView)this.getActivity().getLayoutInflater().inflate(R.layout.onboarding_page_title, null);
            textView.setText(titles[i]);

            TextView subtitle = (TextView)this.getActivity().getLayoutInflater().inflate(R.layout.onboarding_page_subtitle, null);
            subtitle.setText(subtitles[i]);

            // Only title decors go into this list, one per iteration, so decorBuilders.get(i)
            // below is always this iteration's title.
            decorBuilders.add(new Decor.Builder(textView)
                    .setPage(Page.pageRange(i, i + 1))
                    .withLayer()
                    .build());

            Decor subtitleDecor = new Decor.Builder(subtitle).setPage(Page.pageRange(i, i + 1))
                    .withLayer()
                    .build();


            // The title eases with LinearOutSlowIn and the subtitle with FastOutLinearIn, so the
            // two rows move at different speeds during the same swipe.
            TranslationInterpolator animation = new TranslationInterpolator(
                    Page.singlePage(i),
                    point.x,
                    point.y * TITLE_OFFSET_PERCENTAGE,
                    0.0f,
                    point.y * TITLE_OFFSET_PERCENTAGE,
                    new LinearOutSlowInInterpolator());

            TranslationInterpolator animation2 = new TranslationInterpolator(
                    Page.singlePage(i + 1),
                    0.0f,
                    point.y * TITLE_OFFSET_PERCENTAGE,
                    -point.x,
                    point.y * TITLE_OFFSET_PERCENTAGE,
                    new LinearOutSlowInInterpolator());

            // Both the page-i animation and the page-(i + 1) animation go on the same title decor.
            sparkleMotion.animate(animation).on(decorBuilders.get(i));
            sparkleMotion.animate(animation2).on(decorBuilders.get(i));

            TranslationInterpolator animationSubtitle = new TranslationInterpolator(
                    Page.singlePage(i),
                    point.x,
                    point.y * SUBTITLE_OFFSET_PERCENTAGE,
                    0.0f,
                    point.y * SUBTITLE_OFFSET_PERCENTAGE,
                    new FastOutLinearInInterpolator());

            TranslationInterpolator animationSubtitle2 = new TranslationInterpolator(
                    Page.singlePage(i + 1),
                    0.0f,
                    point.y * SUBTITLE_OFFSET_PERCENTAGE,
                    -point.x,
                    point.y * SUBTITLE_OFFSET_PERCENTAGE,
                    new FastOutLinearInInterpolator());

            // Same pair for the subtitle, one row lower.
            sparkleMotion.animate(animationSubtitle).on(subtitleDecor);
            sparkleMotion.animate(animationSubtitle2).on(subtitleDecor);
        }
    }

    /**
     * Builds the decor and animations for pages 0 to 5. It also sets the field point and the
     * particle bitmaps, which are 32 dp squares.
     */
    private void buildDecorForPages(SparkleMotion sparkleMotion)
    {
        // Sets the field point before any listener below is registered; each of those listeners
        // reads it.
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        point = new Point();
        display.getSize(point);

        // 32 dp converted to pixels, used as both the width and the height of every particle
        // bitmap.
        int size = EntegyTools.dpToPx(getActivity(), 32);
        profileParticles.add(EntegyTools.drawableToBitmap(getResources().getDrawable(R.drawable.particle_plus), size, size));
        qualifyingParticles.add(EntegyTools.drawableToBitmap(getResources().getDrawable(R.drawable.particle_star), size, size));
        notesParticles.add(EntegyTools.drawableToBitmap(getResources().getDrawable(R.drawable.particle_note), size, size));
        notesParticles.add(EntegyTools.drawableToBitmap(getResources().getDrawable(R.drawable.particle_info), size, size));
        notesParticles.add(EntegyTools.drawableToBitmap(getResources().getDrawable(R.drawable.particle_pen), size, size));
        exportParticles.add(EntegyTools.drawableToBitmap(getResources().getDrawable(R.drawable.particle_email), size, size));
        exportParticles.add(EntegyTools.drawableToBitmap(getResources().getDrawable(R.drawable.particle_note), size, size));

        // The lanyard image is tinted by multiplying with the main colour. mutate gives this
        // drawable its own state, so the filter does not change other uses of the same resource.
        // The cast requires that resource to be a bitmap.
        ImageView lanyard = new ImageView(getActivity());
        lanyard.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_lanyard_clearspace));
        BitmapDrawable wrapper = (BitmapDrawable) lanyard.getDrawable().mutate();
        wrapper.setColorFilter(getResources().getColor(R.color.onboarding_main_colour), PorterDuff.Mode.MULTIPLY);
        lanyard.setImageDrawable(wrapper);

        // The top piece is not tinted. It gets the same size and position as the lanyard in the
        // lanyard's pre-draw listener.
        ImageView lanyardTop = new ImageView(getActivity());
        lanyardTop.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_lanyard_clearspace_top));

        OnboardingWelcomeCard onboardingWelcomeCard = new OnboardingWelcomeCard(getActivity());
        // Vertical positions can be set now. Sizes and horizontal centring wait for the pre-draw
        // listeners, which need measured sizes.
        lanyard.setY(point.y * LANYARD_OFFSET_PERCENTAGE);
        lanyardTop.setY(point.y * LANYARD_OFFSET_PERCENTAGE);
        onboardingWelcomeCard.setY(point.y * CARD_TOP_OFFSET_PERCENTAGE);

        OnboardingProfileCard onboardingProfileCard = new OnboardingProfileCard(getActivity());
        onboardingProfileCard.setY(point.y * CARD_TOP_OFFSET_PERCENTAGE);
        // Centres the card using the width it will get: (1080 - 2000 * 0.45 * 0.7) / 2 = (1080 -
        // 630) / 2 = 225 px.
        onboardingProfileCard.setX((point.x - (point.y * CARD_HEIGHT_PERCENTAGE * CARD_WIDTH_PERCENTAGE)) / 2);
        // Sizes the profile card and its phone and email rows before the first draw. Each row is a
        // square of card height * 0.4 * 0.3 * 0.8: 900 * 0.096 = 86.4, truncated to 86 px.
        onboardingProfileCard.findViewById(R.id.constraintLayout).getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) onboardingProfileCard.getLayoutParams();
                params.height = (int)(point.y * CARD_HEIGHT_PERCENTAGE);
                params.width = (int)(params.height * CARD_WIDTH_PERCENTAGE);
                onboardingProfileCard.setLayoutParams(params);

                RelativeLayout phoneLayout = onboardingProfileCard.findViewById(R.id.phone_layout);
                ConstraintLayout.LayoutParams phoneLayoutParams = (ConstraintLayout.LayoutParams) phoneLayout.getLayoutParams();
                phoneLayoutParams.height = (int)(point.y * CARD_HEIGHT_PERCENTAGE * 0.4f * 0.3f * 0.8f);
                phoneLayoutParams.width = (int)(point.y * CARD_HEIGHT_PERCENTAGE * 0.4f * 0.3f * 0.8f);
                phoneLayout.setLayoutParams(phoneLayoutParams);

                RelativeLayout letterLayout = onboardingProfileCard.findViewById(R.id.email_layout);
                ConstraintLayout.LayoutParams letterLayoutParams = (ConstraintLayout.LayoutParams) letterLayout.getLayoutParams();
                letterLayoutParams.height = (int)(point.y * CARD_HEIGHT_PERCENTAGE * 0.4f * 0.3f * 0.8f);
                letterLayoutParams.width = (int)(point.y * CARD_HEIGHT_PERCENTAGE * 0.4f * 0.3f * 0.8f);
                letterLayout.setLayoutParams(letterLayoutParams);

                onboardingProfileCard.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false cancels this draw pass, so the next pass uses the new layout
                // params. The same applies in every pre-draw listener below.
                return false;
            }
        });

        OnboardingQualifyingQuestionContents onboardingQualifyingQuestionContents = new OnboardingQualifyingQuestionContents(getActivity());
        onboardingQualifyingQuestionContents.setY(point.y * CARD_TOP_OFFSET_PERCENTAGE);

        // Both lanyard pieces are shown over pages 0 to 2, slide in, and share every animation, so
        // they move as one image.
        Decor lanyardDecor = new Decor.Builder(lanyard)
                .setPage(Page.pageRange(0, 2))
                .withLayer()
                .slideIn()
                .build();
        Decor lanyardDecorTop = new Decor.Builder(lanyardTop)
                .setPage(Page.pageRange(0, 2))
                .withLayer()
                .slideIn()
                .build();
        // Places the lanyard once its size is measured. The pivot at top centre makes rotations
        // swing from the top. The height is set to half the screen and the width scaled to keep
        // the aspect: a measured 400 x 800 image on a 2000 px screen becomes 1000 px high, scale
        // 1.25, 500 px wide, with x = (1080 - 500) / 2 = 290.
        lanyardTop.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                lanyard.setPivotX(lanyard.getWidth()/2);
                lanyard.setPivotY(0);

                lanyardTop.setPivotX(lanyardTop.getWidth()/2);
                lanyardTop.setPivotY(0);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lanyardTop.getLayoutParams();
                int height = (int)(point.y * 0.5d);
                float scale = (float)height / lanyardTop.getMeasuredHeight();
                params.height = height;
                params.width = (int)(lanyardTop.getMeasuredWidth() * scale);
                // Both pieces are given the same params object, so they always have identical
                // sizes.
                lanyard.setLayoutParams(params);
                lanyardTop.setLayoutParams(params);

                lanyard.setX((point.x - params.width)/2);
                lanyardTop.setX((point.x - params.width)/2);

                lanyardTop.getViewTreeObserver().removeOnPreDrawListener(this);

                // Built here because it needs params.width. On page 1 both pieces keep their x and
                // move in y from -0.08 to -0.8 of the height: -160 px to -1600 px on a 2000 px
                // screen.
                TranslationAnimation animation = new TranslationAnimation(Page.singlePage(1), (point.x - params.width)/2, LANYARD_OFFSET_PERCENTAGE * point.y, (point.x - params.width)/2, -point.y * 0.8f, false);
                sparkleMotion.animate(animation).on(lanyardDecor);

                sparkleMotion.animate(animation).on(lanyardDecorTop);
                return false;
            }
        });

        // Sizes and centres the welcome card. pivotY is minus the card height, so the pivot lies
        // one card height above the top: 900 px above for a 900 px card. Rotation then swings the
        // card as if it were hanging.
        onboardingWelcomeCard.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) onboardingWelcomeCard.getLayoutParams();
                params.height = (int)(point.y * CARD_HEIGHT_PERCENTAGE);
                params.width = (int)(params.height * CARD_WIDTH_PERCENTAGE);
                onboardingWelcomeCard.setLayoutParams(params);
                onboardingWelcomeCard.setX((point.x - (params.width))/2);

                onboardingWelcomeCard.setPivotX(params.width/2);
                onboardingWelcomeCard.setPivotY(-params.height);

                onboardingWelcomeCard.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        // The header's image and name views, read and resized by the page-2 profile animation.
        ImageView profile_image = onboardingProfileCard.header.findViewById(R.id.profile_image);
        ImageView profile_name = onboardingProfileCard.header.findViewById(R.id.profile_name_placeholder);

        // Shown over pages 2 to 4. Its alpha is driven by the page-2 and page-3 animations further
        // down.
        Decor qualifyingDecor = new Decor.Builder(onboardingQualifyingQuestionContents)
                .setPage(Page.pageRange(2, 4))
                .withLayer()
                .build();

        // Same size and centring rule as the other cards: height 45% of the screen, width 70% of
        // that height.
        onboardingQualifyingQuestionContents.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) onboardingQualifyingQuestionContents.getLayoutParams();
                params.height = (int)(point.y * CARD_HEIGHT_PERCENTAGE);
                params.width = (int)(params.height * CARD_WIDTH_PERCENTAGE);
                onboardingQualifyingQuestionContents.setLayoutParams(params);

                onboardingQualifyingQuestionContents.setX((point.x - (params.width))/2);

                onboardingQualifyingQuestionContents.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        // The notes content, shown over pages 3 to 4 and animated on page 3.
        OnboardingNotesContent contents = new OnboardingNotesContent(getActivity());
        contents.setY(point.y * CARD_TOP_OFFSET_PERCENTAGE);

        contents.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contents.getLayoutParams();
                params.height = (int)(point.y * CARD_HEIGHT_PERCENTAGE);
                params.width = (int)(params.height * CARD_WIDTH_PERCENTAGE);
                contents.setLayoutParams(params);

                contents.setX((point.x - (params.width))/2);

                contents.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        Decor notesDecor = new Decor.Builder(contents)
                .setPage(Page.pageRange(3, 4))
                .withLayer()
                .build();

        // The export card, shown over pages 4 to 5. It widens in the second half of page 4 and
        // slides out on page 5.
        OnboardingExportCard exportCard = new OnboardingExportCard(getActivity());
        exportCard.setY(point.y * CARD_TOP_OFFSET_PERCENTAGE);

        exportCard.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) exportCard.getLayoutParams();
                params.height = (int)(point.y * CARD_HEIGHT_PERCENTAGE);
                params.width = (int)(params.height * CARD_WIDTH_PERCENTAGE);
                exportCard.setLayoutParams(params);

                exportCard.setX((point.x - (params.width))/2);

                exportCard.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        // Three envelope layers: a backing drawn behind the pager pages, and back and front pieces
        // drawn over it.
        ImageView letterBack = new ImageView(getActivity());

        letterBack.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_envelope_backing));
        ImageView topEnvelope = new ImageView(getActivity());
        topEnvelope.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_envelope_back));
        ImageView bottomEnvelope = new ImageView(getActivity());
        bottomEnvelope.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_envelope_front));

        Decor exportDecor = new Decor.Builder(exportCard)
                .setPage(Page.pageRange(4, 5))
                .withLayer()
                .build();



        // topEnvelopeDecor wraps the bottomEnvelope view, and bottomEnvelopeDecor wraps the
        // topEnvelope view. The animations below are attached by decor variable, not by view name.
        Decor topEnvelopeDecor = new Decor.Builder(bottomEnvelope)
                .setPage(Page.pageRange(4, 5))
                .withLayer()
                .build();

        Decor bottomEnvelopeDecor = new Decor.Builder(topEnvelope)
                .setPage(Page.pageRange(4, 5))
                .withLayer()
                .build();

        // behindViewPage draws the backing under the pager pages, while every other decor here is
        // layered over them.
        Decor envelopeBackingDecor = new Decor.Builder(letterBack)
                .setPage(Page.pageRange(4, 5))
                .withLayer()
                .behindViewPage()
                .build();

        // Registers the envelope animations after layout, because they need params.width and the
        // current y values. With a 630 px card the envelope is 756 px wide and centred at (1080 -
        // 756) / 2 = 162. On page 4 the two pieces come in from x = 2160 and x = -2160. On page 5
        // the card and all envelope parts leave to x = -point.x.
        letterBack.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = (int)(point.y * CARD_HEIGHT_PERCENTAGE * CARD_WIDTH_PERCENTAGE);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) letterBack.getLayoutParams();
                params.width = (int)(width * ENVELOPE_SIZE_MODIFIER);
                letterBack.setLayoutParams(params);

                sparkleMotion.animate(new AlphaAnimation(Page.singlePage(4), -1, 1)).on(bottomEnvelopeDecor);
                // The y value of letterBack is read here, before setY below raises the backing by
                // 3% (60 px on a 2000 px screen). The front pieces therefore sit 60 px below the
                // original y and the backing 60 px above it, a 120 px gap.
                sparkleMotion.animate(new TranslationAnimation(Page.singlePage(4), point.x * 2, letterBack.getY() + point.y * 0.03f, (point.x - params.width)/2, letterBack.getY()  + point.y * 0.03f, false)).on(bottomEnvelopeDecor);

                sparkleMotion.animate(new AlphaAnimation(Page.singlePage(4), -1, 1)).on(topEnvelopeDecor);
                sparkleMotion.animate(new TranslationAnimation(Page.singlePage(4), -point.x * 2, bottomEnvelope.getY()  + point.y * 0.03f, (point.x - params.width)/2, bottomEnvelope.getY()  + point.y * 0.03f, false)).on(topEnvelopeDecor);

                sparkleMotion.animate(new TranslationAnimation(Page.singlePage(5), (point.x - (point.y * CARD_HEIGHT_PERCENTAGE * CARD_WIDTH_PERCENTAGE)) / 2, point.y * CARD_TOP_OFFSET_PERCENTAGE, -point.x, point.y * CARD_TOP_OFFSET_PERCENTAGE, false)).on(exportDecor);


                sparkleMotion.animate(new TranslationAnimation(Page.singlePage(5), (point.x - ((point.y * CARD_HEIGHT_PERCENTAGE * CARD_WIDTH_PERCENTAGE) * ENVELOPE_SIZE_MODIFIER)) / 2, bottomEnvelope.getY() + point.y * 0.03f, -point.x, bottomEnvelope.getY()  + point.y * 0.03f, false)).on(topEnvelopeDecor);
                sparkleMotion.animate(new TranslationAnimation(Page.singlePage(5), (point.x - ((point.y * CARD_HEIGHT_PERCENTAGE * CARD_WIDTH_PERCENTAGE) * ENVELOPE_SIZE_MODIFIER)) / 2, topEnvelope.getY()  + point.y * 0.03f, -point.x, topEnvelope.getY()  + point.y * 0.03f, false)).on(bottomEnvelopeDecor);
                sparkleMotion.animate(new TranslationAnimation(Page.singlePage(5), (point.x - ((point.y * CARD_HEIGHT_PERCENTAGE * CARD_WIDTH_PERCENTAGE) * ENVELOPE_SIZE_MODIFIER)) / 2, letterBack.getY() - point.y * 0.03f, -point.x, letterBack.getY()- point.y * 0.03f, false)).on(envelopeBackingDecor);

                letterBack.setX((point.x - params.width)/2f);
                // Runs after every getY read above, so the animations were built from the
                // unshifted position.
                letterBack.setY(letterBack.getY() - point.y * 0.03f);

                letterBack.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        // Only the width is set, to the same 1.2 times card width as the backing. The height stays
        // whatever layout gives it.
        bottomEnvelope.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = (int)(point.y * CARD_HEIGHT_PERCENTAGE * CARD_WIDTH_PERCENTAGE);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomEnvelope.getLayoutParams();
                params.width = (int)(width * ENVELOPE_SIZE_MODIFIER);
                bottomEnvelope.setLayoutParams(params);

                bottomEnvelope.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        topEnvelope.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = (int)(point.y * CARD_HEIGHT_PERCENTAGE * CARD_WIDTH_PERCENTAGE);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topEnvelope.getLayoutParams();
                params.width = (int)(width * ENVELOPE_SIZE_MODIFIER);
                topEnvelope.setLayoutParams(params);

                topEnvelope.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        // The welcome card is shown over pages 0 to 2 and slides in, like the lanyard it shares
        // its rotation with.
        Decor decorWelcome = new Decor.Builder(onboardingWelcomeCard)
                .setPage(Page.pageRange(0, 2))
                .withLayer()
                .slideIn()
                .build();

        // The profile card spans pages 1 to 4: it scales in on page 1, reshapes on page 2 and is
        // squeezed away on page 4.
        Decor profileDecor = new Decor.Builder(onboardingProfileCard)
                .setPage(Page.pageRange(1, 4))
                .withLayer()
                .build();

        // Reshapes the profile card on page 2 as |offset| goes from 0 to 1. For a 900 px card the
        // header shrinks from 540 to 180 px and the body grows from 360 to 720 px, so at |offset|
        // = 0.5 both are 360 and 540. The image moves toward the top-left corner, no closer than 8
        // dp, and shrinks to half size.
        sparkleMotion.animate(new Animation(Page.singlePage(2)) {
            private int startHeaderHeight, endHeaderHeight, startBodyHeight, endBodyHeight;
            private int[] startDimens = new int[2];
            private int padding = EntegyTools.dpToPx(getActivity(), 8);
            private float[] startPosProfileImage = new float[2]; float[] startPosProfileName = new float[2];
            private boolean initialised = false;

            @Override
            public void onAnimate(View view, float offset, float offsetPixels)
            {
                // Start values are captured on the first call only. Later calls change the very
                // sizes and positions they interpolate from, so reading them again would compound
                // the changes.
                if(!initialised)
                {
                    startDimens[0] = (profile_image.getWidth());
                    startDimens[1] = (profile_image.getHeight());
                    startPosProfileImage[0] = (profile_image.getX());
                    startPosProfileImage[1] = (profile_image.getY());

                    startPosProfileName[0] = (profile_name.getX());
                    startPosProfileName[1] = (profile_name.getY());

                    startHeaderHeight = (int)Math.ceil(onboardingProfileCard.getHeight() * 0.6);
                    endHeaderHeight = (int)Math.ceil(onboardingProfileCard.getHeight() * 0.2);
                    startBodyHeight = (int)Math.ceil(onboardingProfileCard.getHeight() * 0.4);
                    endBodyHeight = (int)Math.ceil(onboardingProfileCard.getHeight() * 0.8);

                    initialised = true;
                }

                // complimentry goes from 1 at rest to 0 at a full page offset. It scales the start
                // positions down toward the origin.
                float complimentry = 1 - Math.abs(offset);
                float x = startPosProfileImage[0] * complimentry;
                float y = startPosProfileImage[1] * complimentry;
                // Clamped so the image never moves closer than padding (8 dp) to the card's
                // top-left corner.
                profile_image.setX( (x < padding ? padding : x));
                profile_image.setY( (y < padding ? padding : y));

                y = startPosProfileName[1] * complimentry;
                // The name keeps at least half the final header height from the top: 90 px when
                // the header ends at 180 px.
                profile_name.setY( (y < endHeaderHeight/2 ? endHeaderHeight/2 : y));

                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) onboardingProfileCard.header.getLayoutParams();
                // Linear in |offset|: 540 - (540 - 180) * 0.5 = 360 px at the halfway point.
                params.height = (int) (startHeaderHeight - ((startHeaderHeight - endHeaderHeight) * Math.abs(offset)));
                onboardingProfileCard.header.setLayoutParams(params);

                ConstraintLayout.LayoutParams bodyParams = (ConstraintLayout.LayoutParams) onboardingProfileCard.body.getLayoutParams();
                bodyParams.height = (int) (startBodyHeight - ((startBodyHeight - endBodyHeight) * Math.abs(offset)));
                onboardingProfileCard.body.setLayoutParams(bodyParams);

                // The email and phone rows are fully faded once |offset| reaches 0.2.
                onboardingProfileCard.emailLayout.setAlpha(1 - (5 * Math.abs(offset)));
                onboardingProfileCard.phoneLayout.setAlpha(1 - (5 * Math.abs(offset)));

                ConstraintLayout.LayoutParams profileparams = (ConstraintLayout.LayoutParams) profile_image.getLayoutParams();
                // At |offset| = 1 the image is half its captured size, for example 200 px becomes
                // 100 px.
                profileparams.width = (int)(startDimens[0] * (1-(Math.abs(offset) / 2)));
                profileparams.height = (int)(startDimens[1] * (1-(Math.abs(offset) / 2)));
                profile_image.setLayoutParams(profileparams);
            }
        }).on(profileDecor);


        // One rotation object is shared by the welcome card and both lanyard pieces, so on page 0
        // all three turn together about their own pivots.
        RotationAnimation rotationAnimation = new RotationAnimation(Page.singlePage(0), 90, 0);
        ScaleAnimation scaleAnimation = new ScaleAnimation(Page.singlePage(1), 1, 1, -1, 1);

        AlphaAnimation welcomeAlphaAnim = new AlphaAnimation(Page.singlePage(1), 1, -1);
        sparkleMotion.animate(rotationAnimation).on(decorWelcome);
        sparkleMotion.animate(scaleAnimation).on(decorWelcome);
        sparkleMotion.animate(welcomeAlphaAnim).on(decorWelcome);
        sparkleMotion.animate(rotationAnimation).on(lanyardDecor);
        sparkleMotion.animate(rotationAnimation).on(lanyardDecorTop);

        // Page-1 scale and alpha for the profile card, running on the same page where the welcome
        // card fades out.
        ScaleAnimation profileScaleIn = new ScaleAnimation(Page.singlePage(1), -1, 1, 1, 1);
        AlphaAnimation profileAlphaAnim = new AlphaAnimation(Page.singlePage(1), -1, 1);
        sparkleMotion.animate(profileScaleIn).on(profileDecor);
        sparkleMotion.animate(profileAlphaAnim).on(profileDecor);


        sparkleMotion.animate(new Animation(Page.singlePage(2)) {
            @Override
            public void onAnimate(View view, float offset, float offsetPixels)
            {
                // Hidden until offset = 0.6, then fades in and reaches 1 at offset = 0.8.
                if(offset < 0.6f)
                    view.setAlpha(0);
                else
                    view.setAlpha(1 * ((offset - 0.6f)/0.2f));
            }
        }).on(qualifyingDecor);

        // This page-3 animation and the page-2 one above share the qualifying decor, so each
        // controls its alpha only while its own page is scrolling.
        sparkleMotion.animate(new Animation(Page.singlePage(3)) {
            @Override
            public void onAnimate(View view, float offset, float offsetPixels) {
                // Fades from 1 at offset = 0 to 0 at offset = 0.4.
                view.setAlpha((0.4f - offset) / 0.4f * 1);
            }
        }).on(qualifyingDecor);

        sparkleMotion.animate(new Animation(Page.singlePage(3)) {
            @Override
            public void onAnimate(View view, float offset, float offsetPixels)
            {
                // The notes card's alpha reaches 1 at offset = 0.5. The profiles grow from 0 to
                // full size by offset = 0.5. After that the messages grow from their top-left
                // corner, from 0 at offset = 0.5 to full size at offset = 1.
                view.setAlpha(offset * 2);
                if(offset <= 0.5)
                {
                    contents.profile1.setScaleX(offset * 2);
                    contents.profile1.setScaleY(offset * 2);
                    contents.profile2.setScaleX(offset * 2);
                    contents.profile2.setScaleY(offset * 2);
                }
                else
                {
                    contents.profile1.setScaleX(1);
                    contents.profile1.setScaleY(1);
                    contents.profile2.setScaleX(1);
                    contents.profile2.setScaleY(1);
                }
                if(offset <= 0.5)
                {
                    contents.message1.setScaleX(0);
                    contents.message1.setScaleY(0);
                    contents.message2.setScaleX(0);
                    contents.message2.setScaleY(0);
                }
                else
                {
                    contents.message1.setPivotX(0);
                    contents.message1.setPivotY(0);
                    contents.message2.setPivotX(0);
                    contents.message2.setPivotY(0);

                    contents.message1.setScaleX(2f * (offset - 0.5f));
                    contents.message1.setScaleY(2f * (offset - 0.5f));
                    contents.message2.setScaleX(2f * (offset - 0.5f));
                    contents.message2.setScaleY(2f * (offset - 0.5f));
                }
            }
        }).on(notesDecor);

        // On page 4 the profile card and the notes layout narrow to 0 by offset 0.5: at offset
        // 0.25 their scaleX is 0.5, and they stay at 0 after 0.5.
        sparkleMotion.animate(new Animation(Page.singlePage(4))
        {
            @Override
            public void onAnimate(View view, float offset, float offsetPixels)
            {
                view.setScaleX(offset < 0.5 ? 1 - 2 * offset : 0);
                contents.constraintLayout.setScaleX(offset < 0.5 ? 1 - 2 * offset : 0);
            }
        }).on(profileDecor);

        // The export card stays at zero width until offset 0.5, then widens to full: at offset
        // 0.75 its scaleX is 0.5. One card is fully gone before the other starts to grow.
        sparkleMotion.animate(new Animation(Page.singlePage(4))
        {
            @Override
            public void onAnimate(View view, float offset, float offsetPixels)
            {
                view.setScaleX(offset > 0.5 ? 2 * (offset - 0.5f) : 0);
            }
        }).on(exportDecor);

        // Page-4 scale and alpha for the envelope backing, which lies behind the pager pages.
        sparkleMotion.animate(new ScaleAnimation(Page.singlePage(4), 0, 0, 1, 1)).on(envelopeBackingDecor);
        sparkleMotion.animate(new AlphaAnimation(Page.singlePage(4), 0, 1)).on(envelopeBackingDecor);
    }

    /**
     * Unlocks page 2: both camera buttons fade out and are then removed from layout, swiping in
     * both directions is allowed, and Next returns to full alpha. It is called by the no-camera
     * button and is public so other code can call it too.
     */
    public void recievedCameraPermission()
    {
        cameraPermissionButton.animate().alpha(0).setDuration(300).withEndAction(()->{
            cameraPermissionButton.setVisibility(View.GONE);
        }).start();
        cameraPermissionDisabledButton.animate().alpha(0).setDuration(300).withEndAction(()->{
            cameraPermissionDisabledButton.setVisibility(View.GONE);
        }).start();
        // Set at once rather than in the fade's end action, so Next and swiping work immediately
        // after the call.
        hasCameraPermission = true;

        viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.all);

        nextView.animate().alpha(1).setDuration(150).start();
    }
}
