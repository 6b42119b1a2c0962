/*
 * Builds one navigation drawer row from XML attributes. The constructor reads the icon, text,
 * active flag, selectable flag and integer id from the styled attributes. It then inflates the row
 * layout into this LinearLayout and binds the icon and text views. The active flag sets the text
 * style and the icon's selected state, both at construction and whenever setActive is called
 * later. A click passes the row's id to the OnDrawerItemClickListener that was set. The row whose
 * id equals ITEM_REMOVE_ADD hides itself when AppPreferences reports that the ad remover has been
 * purchased.
 */
package cz.alrenex.panorama360cities.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.alrenex.panorama360cities.AppPreferences;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.listener.OnDrawerItemClickListener;

public class DrawerMenuItem extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private OnDrawerItemClickListener onDrawerItemClickListener = null;

    private boolean isActive;
    private boolean isSelectable;
    private int itemId;

    public static final int ITEM_REMOVE_ADD = 5;

    @BindView(R.id.item_drawer_icon)
    ImageView mItemIcon;
    @BindView(R.id.item_drawer_text)
    TextView mItemText;

    public DrawerMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        // The finally block recycles the TypedArray even if one of the reads below throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DrawerMenuItem, 0, 0);

        Drawable icon;
        String text;
        try {
            icon = a.getDrawable(R.styleable.DrawerMenuItem_itemIcon);
            text = a.getString(R.styleable.DrawerMenuItem_itemText);
            isActive = a.getBoolean(R.styleable.DrawerMenuItem_itemActive, false);
            isSelectable = a.getBoolean(R.styleable.DrawerMenuItem_itemSelectable, false);
            // Reads attribute index 4 directly and falls back to 0 when it is absent; onClick
            // reports this value, and the ITEM_REMOVE_ADD check compares against it.
            itemId = a.getInt(4, 0);

        } finally {
            a.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_drawer_menu_item, this, true);

        // Binding has to come after inflation, because the icon and text views exist only once the
        // layout is attached; without them, the setters and updateActiveState below would
        // dereference null fields.
        ButterKnife.bind(this);

        mItemIcon.setImageDrawable(icon);
        mItemText.setText(text);
        updateActiveState();

        setOnClickListener(this);

        if (itemId == ITEM_REMOVE_ADD) {
            if (AppPreferences.isAdRemoverPurchased()) {
                setVisibility(GONE);
            }
        }

    }

    /**
     * An active row gets white medium text and a selected icon, and an inactive row gets light
     * grey text and an unselected icon.
     */
    private void updateActiveState() {
        if (this.isActive) {
            mItemText.setTextAppearance(mContext, R.style.TextMediumWhite14);
            mItemIcon.setSelected(true);
        } else {
            mItemText.setTextAppearance(mContext, R.style.TextLightGrey14);
            mItemIcon.setSelected(false);
        }
    }

    public void setActive(boolean active) {
        this.isActive = active;
        updateActiveState();
    }

    public void setItemIcon(Drawable icon) {
        mItemIcon.setImageDrawable(icon);
    }

    public void setItemText(String text) {
        mItemText.setText(text);
    }

    public void setOnDrawerItemClickListener(OnDrawerItemClickListener onDrawerItemClickListener) {
        this.onDrawerItemClickListener = onDrawerItemClickListener;
    }


    /**
     * The listener field starts out null, so setOnDrawerItemClickListener must be called before
     * the row can receive a click.
     */
    @Override
    public void onClick(View view) {
        onDrawerItemClickListener.onClick(itemId);
    }

    public boolean isSelectable() {
        return isSelectable;
    }
}
