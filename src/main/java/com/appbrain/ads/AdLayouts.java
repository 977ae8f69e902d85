package com.appbrain.ads;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appbrain.AdListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The layouts of banner and list ads, built in code, and the app's own layouts.
 */
public final class AdLayouts {
  /** Builds an ad's view from its data. */
  public interface Layout {
    /**
     * Called for each ad view, and every call builds a new view.
     */
    View inflate(Context context, RenderData data);

    /** Whether the ad options' style index applies; else style 0 is used. */
    boolean supportsStyles();
  }

  /** The colours of a style. */
  static final class Template {
    final int background;
    final int textColor;

    Template(int background, int textColor) {
      this.background = background;
      this.textColor = textColor;
    }
  }

  /** Style 0 light, style 1 dark. */
  static final Template[] TEMPLATES = {
      new Template(0xFFFFFFFF, 0xFF212121), new Template(0xFF263238, 0xFFFFFFFF)};

  /** What an ad shows and what its click does. */
  static final class Elements {
    final String title;
    final String description;
    final String iconUrl;
    final View.OnClickListener onClick;

    Elements(String title, String description, String iconUrl, View.OnClickListener onClick) {
      this.title = title;
      this.description = description;
      this.iconUrl = iconUrl;
      this.onClick = onClick;
    }
  }

  /** Everything a layout needs: the elements, the logo, the style and the space. */
  static final class RenderData {
    final Elements elements;
    final String logoUrl;
    final Template template;
    final int width;
    final int height;

    RenderData(Elements elements, String logoUrl, Template template, int width, int height) {
      this.elements = elements;
      this.logoUrl = logoUrl;
      this.template = template;
      this.width = width;
      this.height = height;
    }
  }

  /**
   * Ad types 0 to 3: icon, title and description; title and description; icon and title; icon,
   * title and description with the logo.
   */
  private static final Layout[] LAYOUTS = {new BuiltLayout(true, true, false),
      new BuiltLayout(false, true, false), new BuiltLayout(true, false, false),
      new BuiltLayout(true, true, true)};

  /** For a space that holds only a small ad: icon and title. */
  static final Layout SMALL_LAYOUT = new BuiltLayout(true, false, false);

  private AdLayouts() {
  }

  /**
   * Only type 3 puts the logo in the row.
   */
  static boolean needsLogo(int adType) {
    return adType == 3;
  }

  /** The type that shows the logo when the ad has one. */
  static int defaultType(boolean hasLogo) {
    // Without a logo, type 0 gives icon, title and description instead.
    return hasLogo ? 3 : 0;
  }

  static Layout layoutFor(int adType) {
    // adType must be 0 to 3. The -1 of AdOptions.getAdType has to be resolved first, or this
    // throws ArrayIndexOutOfBoundsException.
    return LAYOUTS[adType];
  }

  /**
   * The app's layout: the title goes into its first TextView, the description into the second,
   * and the icon placeholder into its first ImageView.
   */
  static Layout custom(final AdListAdapter.AdLayoutCreator creator) {
    // The views are searched again on each inflate, since createLayout returns a fresh tree every
    // time.
    return new Layout() {
      @Override
      public View inflate(Context context, RenderData data) {
        View view = creator.createLayout(context);
        List<TextView> texts = new ArrayList<TextView>();
        List<ImageView> images = new ArrayList<ImageView>();
        collect(view, texts, images);
        // Views that are missing are skipped. A layout with one TextView gets only the title, and
        // one with none gets neither text.
        if (texts.size() > 0) {
          texts.get(0).setText(data.elements.title);
        }
        if (texts.size() > 1) {
          texts.get(1).setText(data.elements.description);
        }
        if (images.size() > 0) {
          // Only a placeholder shape goes in; the icon's address is not loaded here.
          images.get(0).setImageDrawable(placeholder(0xFF43A047, dp(context, 8)));
        }
        // The whole row takes the click, whatever the app's own views do.
        view.setOnClickListener(data.elements.onClick);
        return view;
      }

      @Override
      public boolean supportsStyles() {
        // The app's layout keeps its own colours, so style templates never apply.
        return false;
      }
    };
  }

  private static void collect(View view, List<TextView> texts, List<ImageView> images) {
    // TextView is tested first, so a Button or an EditText counts as a text, while an ImageButton
    // counts as an image. The depth-first order decides which view is "first".
    if (view instanceof TextView) {
      texts.add((TextView) view);
    } else if (view instanceof ImageView) {
      images.add((ImageView) view);
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), texts, images);
      }
    }
  }

  /** A solid shape that stands for an image that has not loaded. */
  private static GradientDrawable placeholder(int color, int cornerRadius) {
    GradientDrawable shape = new GradientDrawable();
    shape.setColor(color);
    shape.setCornerRadius(cornerRadius);
    return shape;
  }

  /**
   * Rounds to whole pixels: 8 dp gives 12 at density 1.5 and 16 at density 2.0.
   */
  private static int dp(Context context, int dp) {
    return Math.round(dp * context.getResources().getDisplayMetrics().density);
  }

  /** A row of icon, texts and logo, as the type asks. */
  private static final class BuiltLayout implements Layout {
    private final boolean icon;
    private final boolean description;
    private final boolean logo;

    BuiltLayout(boolean icon, boolean description, boolean logo) {
      this.icon = icon;
      this.description = description;
      this.logo = logo;
    }

    @Override
    public View inflate(Context context, RenderData data) {
      LinearLayout row = new LinearLayout(context);
      row.setGravity(Gravity.CENTER_VERTICAL);
      row.setPadding(dp(context, 8), dp(context, 4), dp(context, 8), dp(context, 4));
      row.setBackgroundColor(data.template.background);
      if (icon) {
        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(placeholder(0xFF43A047, dp(context, 8)));
        row.addView(iconView, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
      }
      LinearLayout texts = new LinearLayout(context);
      texts.setOrientation(LinearLayout.VERTICAL);
      texts.setPadding(dp(context, 8), 0, dp(context, 8), 0);
      TextView title = new TextView(context);
      title.setText(data.elements.title);
      title.setTypeface(Typeface.DEFAULT_BOLD);
      title.setTextColor(data.template.textColor);
      texts.addView(title);
      if (description) {
        TextView descriptionView = new TextView(context);
        descriptionView.setText(data.elements.description);
        descriptionView.setTextColor(data.template.textColor);
        texts.addView(descriptionView);
      }
      // Zero width with weight 1 lets the texts take all the space the icon and logo leave.
      row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
      if (logo) {
        ImageView logoView = new ImageView(context);
        logoView.setImageDrawable(placeholder(0xFF9E9E9E, 0));
        row.addView(logoView, new LinearLayout.LayoutParams(dp(context, 24), dp(context, 24)));
      }
      // The click goes on the whole row, not on its single views.
      row.setOnClickListener(data.elements.onClick);
      return row;
    }

    @Override
    public boolean supportsStyles() {
      // Colours come from the template, so both styles apply.
      return true;
    }
  }
}
