/*
 * Base of every settings section. The constructor inflates the layout, wires the optional title
 * view to the favorites listener and lets the subclass build its controls through initUIElements.
 * It then applies visibility through updateState. A section is visible when its own view level is
 * not above the ViewLevel setting, and updateState must be called again after that setting
 * changes.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.service.DeviceOperationService;
import ru.lanriza.basecambgc32.ui.MainActivity;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.basecambgc32.widget.TitleView;

public abstract class UISection {
    private static final String TAG = LogUtils.makeLogTag(UISection.class);

    private ViewGroup section;
    private TitleView mTitleView;
    protected Context context;
    protected DeviceOperationService deviceOperationService;
    protected MainActivity mainActivity;
    private IFavoriteSessionListenter mFavoriteSessionListenter;
    private int viewLevel;

    /**
     * For example, an Expert section with a setting of User gives viewLevel greater than the
     * setting, so it returns false.
     */
    public boolean isVisible() {
        return viewLevel <= MyApplication.Settings.ViewLevel.get();
    }

    public UISection(Context context, int sectionID, IFavoriteSessionListenter mFavoriteSessionListenter) {
        this(context, sectionID, mFavoriteSessionListenter, ViewLevel.User);
    }

    /**
     * The context must be a MainActivity, because it is cast on the next lines and its
     * DeviceOperationService is fetched before inflation.
     */
    public UISection(Context context, int sectionID, IFavoriteSessionListenter mFavoriteSessionListenter, int viewLevel) {
        this.context = context;
        this.viewLevel = viewLevel;
        mainActivity = (MainActivity) this.context;
        this.mFavoriteSessionListenter = mFavoriteSessionListenter;
        deviceOperationService = mainActivity.getDeviceOperationService();
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            this.section = (ViewGroup) li.inflate(sectionID, null, false);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }

        // A title view is recognised only as the first child of the inflated root. A layout
        // without one skips favorites, help and the IInputNumberListener check entirely.
        View v = section.getChildAt(0);
        if (v instanceof TitleView) {
            this.mTitleView = (TitleView) v;
            // Registration happens before the flag is read, so the listener already knows this
            // section when getFavotiteFlag is asked about it.
            this.mFavoriteSessionListenter.registryFavoriteSession(this);
            mTitleView.setFavorited(mFavoriteSessionListenter.getFavotiteFlag(this));
            mTitleView.setFavoriteClickListener(new TitleView.OnFavoriteClickListener() {
                @Override
                public void onFavoriteClick(boolean status) {
                    UISection.this.mFavoriteSessionListenter.setFavotiteFlag(UISection.this, status);
                }
            });
            // The help tag is the simple class name, so renaming a subclass changes the tag its
            // title view sends.
            this.mTitleView.setHelpTag(this.getClass().getSimpleName());

            if (!(context instanceof IInputNumberListener)) {
                throw new ClassCastException("mContext must implement UISection.OnInputNumberListener ");
            }

        }
        // initUIElements is called from the base constructor, so it runs before any field
        // initializers of the subclass. Code in it cannot rely on subclass fields having their
        // declared initial values.
        initUIElements(getSection(), context);
        updateState();
    }

    protected abstract void initUIElements(View section, Context context);

    public ViewGroup getSection() {
        return section;
    }

    public TitleView getTitleView() {
        return mTitleView;
    }

    /**
     * Only the favorite mark is refreshed. Sections without a title view do nothing here.
     */
    public final void updateView() {
        if (mTitleView != null) {
            mTitleView.setFavorited(mFavoriteSessionListenter.getFavotiteFlag(this));
        }
    }

    protected abstract void onStateChanged();

    /**
     * onStateChanged runs first and the visibility change second, so the subclass updates its
     * controls even when the section is about to be hidden.
     */
    public final void updateState() {
        this.onStateChanged();
        this.getSection().setVisibility(this.isVisible() ? View.VISIBLE : View.GONE);
    }

    protected Context getContext() {
        return context;
    }
}
