/*
 * Feeds an ExpandableListView with word details: each ListItem is a group whose key is the header
 * text, and each entry of its getVals() is one child, itself a list of strings. getChildView shows
 * a child's first string as a top line and joins the remaining strings into a bottom text. When
 * the activity enables links, the underlined parts of that text become clickable spans that pass
 * their text to the WordDetailsViewController. Fonts, colors, backgrounds, indicator icons and
 * spacer views are read from the DictionaryActivity on every bind, keyed by its integer theme
 * style. getGroupView also expands a group the first time it is drawn and clears that item's
 * first-time flag. Observer registration and notification go through the adapter's own
 * DataSetObservable, and most methods catch exceptions and pass them to Utils.show.
 */
package com.zalnotor.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnotor.items.ListItem;
import com.zalnotor.utils.Utils;
import com.zalnotor.viewcontroller.WordDetailsViewController;
import com.galdavia.ne.DictionaryActivity;
import com.galdavia.ne.R;

import java.util.List;

public class WordDetailsExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Replaces the base class's observer list through the overridden register, unregister and
     * notify methods, so list views attached to this adapter are notified only through this
     * instance.
     */
    public final DataSetObservable dataSetObservable = new DataSetObservable();
    public DictionaryActivity dictionaryActivity;
    /**
     * Created once from the activity in the constructor and reused to inflate both the child and
     * the group row layouts.
     */
    public LayoutInflater mInflater;

    public final WordDetailsViewController wordDetailsViewController;

    /**
     * Stored as passed by the caller, so later changes to the caller's list show up after
     * notifyDataSetChanged; getGroupView also changes the items by clearing their first-time flag.
     */
    public final List<ListItem> listItems;

    public WordDetailsExpandableListAdapter(DictionaryActivity dictionaryActivity, List<ListItem> listItems,
                                            WordDetailsViewController wordDetailsViewController) {
        super();

        this.dictionaryActivity = dictionaryActivity;
        this.wordDetailsViewController = wordDetailsViewController;
        this.listItems = listItems;

        mInflater = LayoutInflater.from(this.dictionaryActivity);
    }


    /**
     * A child id is its bare position, so it is unique only within its group; children at the same
     * index in different groups share an id.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * A group id is its position in listItems, so an id follows a position, not a particular
     * ListItem.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Stays null if the lookup throws, for example for an out-of-range position. The cast
        // checks only that the value is a List; its element type is not checked until a string is
        // read from it.
        List<String> returnObject = null;

        try {
            returnObject = (List<String>) listItems.get(groupPosition).getVals().get(childPosition);
        } catch (Exception exception) {
            Utils.show(Utils.getException(exception));
        }

        return returnObject;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int returnObject = 0;

        try {
            // A position equal to the size yields 0 children instead of throwing. Other
            // out-of-range positions throw, are caught and also yield 0.
            if (groupPosition != listItems.size()) {
                returnObject = listItems.get(groupPosition).getVals().size();
            }
        } catch (Exception exception) {
            Utils.show(Utils.getException(exception));
        }

        return returnObject;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // A recycled row brings the ChildViewHolder stored in its tag when it was first inflated,
        // so the lookups below run only for new rows.
        View returnConvertView = convertView;
        ChildViewHolder viewHolder = null;

        try {
            if (returnConvertView != null) {
                viewHolder = (ChildViewHolder) returnConvertView.getTag();
            } else {
                // Inflated with a null parent, so inflate applies no layout params from the
                // parent.
                returnConvertView = mInflater.inflate(R.layout.group_child_content, null);

                viewHolder = new ChildViewHolder();
                viewHolder.mainChildInnerView = returnConvertView.findViewById(R.id.main_inner_view);
                viewHolder.marginBView = returnConvertView.findViewById(R.id.margin_b_view);
                viewHolder.marginLView = returnConvertView.findViewById(R.id.margin_l_view);
                viewHolder.marginRView = returnConvertView.findViewById(R.id.margin_r_view);
                viewHolder.topTextView = (TextView) returnConvertView.findViewById(R.id.top_view);
                viewHolder.bottomTextView = (TextView) returnConvertView.findViewById(R.id.bottom_view);

                // Typeface, gravity and colors are set only when a row is created, so a change in
                // the activity's settings reaches recycled rows only after they are inflated
                // again. The font sizes below are set on every bind.
                viewHolder.topTextView.setTypeface(dictionaryActivity.getToTypeface());
                viewHolder.topTextView.setGravity(dictionaryActivity.getGravity());
                viewHolder.topTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
                viewHolder.topTextView.setLinkTextColor(dictionaryActivity.getLinkTextColor());
                viewHolder.bottomTextView.setTextColor(dictionaryActivity.getExpandableListTextColor());
                viewHolder.bottomTextView.setLinkTextColor(dictionaryActivity.getLinkTextColor());

                returnConvertView.setTag(viewHolder);
            }

            // Index 0 of a child is the top line and may be null to hide it. Indices 1 and up are
            // the entries joined into the bottom text; for example, ["noun", "a thing", "an
            // object"] shows "noun" above and the two entries below.
            final List<String> vals = (List<String>) getChild(groupPosition, childPosition);

            // Sizes are in raw pixels (COMPLEX_UNIT_PX), so the activity's values must already be
            // scaled for the screen.
            viewHolder.topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getOtherFontSize());
            viewHolder.bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize());

            // A null or empty child list throws here. The exception is caught at the end of the
            // method, and the row is returned with whatever content it held before.
            final String upperText = vals.get(0);

            if (upperText == null) {
                viewHolder.topTextView.setVisibility(View.GONE);
            } else {
                // The top line goes through the activity's getFormattedString rather than being
                // set as raw text.
                viewHolder.topTextView.setText(dictionaryActivity.getFormattedString(upperText));
                viewHolder.topTextView.setVisibility(View.VISIBLE);
            }

            // A child with only its top string hides the bottom text altogether.
            if (vals.size() > 1) {
                final ListItem listItem = listItems.get(groupPosition);
                String lowerText = null;

                // Groups keyed DEFINITION or EXAMPLE join their entries as separate lines. All
                // other groups join them as a comma-separated list of initial-capped words.
                if ("DEFINITION".equals(listItem.getKey()) || "EXAMPLE".equals(listItem.getKey())) {
                    if (dictionaryActivity.isEnableLinks()) {
                        // For vals ["top", "a", "b"], this builds getModifiedLinkedString("a") +
                        // "<br>" + getModifiedLinkedString("b"). Index 0 is skipped because it is
                        // the top line.
                        for (int i = 1; i < vals.size(); i++) {
                            if (lowerText == null) {
                                lowerText = Utils.getModifiedLinkedString(vals.get(i));
                            } else {
                                lowerText += "<br>" + Utils.getModifiedLinkedString(vals.get(i));
                            }
                        }

                        // The underline spans found in the parsed text mark the link ranges, and
                        // each one gets a ClickableSpan over the same range.
                        final CharSequence sequence = Utils.fromHtml(lowerText);
                        final SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
                        final UnderlineSpan[] underlines = strBuilder.getSpans(0, sequence.length(),
                                UnderlineSpan.class);

                        // Start, end and flags are captured as final locals for each span, so each
                        // click handler reports the text of its own range. The underline span is
                        // left in place next to the clickable one.
                        for (final UnderlineSpan span : underlines) {
                            final int start = strBuilder.getSpanStart(span);
                            final int end = strBuilder.getSpanEnd(span);
                            final int flags = strBuilder.getSpanFlags(span);
                            final ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // The tapped text is passed with true; the long-press
                                        // handler below passes false for the top line.
                                        wordDetailsViewController.textLinkClicked(
                                                (strBuilder.subSequence(start, end)).toString(), true);
                                    } catch (Exception exception) {
                                        Utils.show(exception);
                                    }
                                }
                            };

                            strBuilder.setSpan(clickableSpan, start, end, flags);
                        }

                        viewHolder.bottomTextView.setText(strBuilder);
                        // LinkMovementMethod is what delivers taps to ClickableSpan objects;
                        // without it the spans are drawn but clicks do nothing.
                        viewHolder.bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        // With links off, entries are joined with newlines and shown as plain text
                        // without HTML parsing; ["top", "a", "b"] gives "a\nb".
                        for (int i = 1; i < vals.size(); i++) {
                            if (lowerText == null) {
                                lowerText = vals.get(i);
                            } else {
                                lowerText = lowerText + "\n" + vals.get(i);
                            }
                        }

                        viewHolder.bottomTextView.setText(lowerText);
                    }
                } else {
                    if (dictionaryActivity.isEnableLinks()) {
                        for (int i = 1; i < vals.size(); i++) {
                            if (lowerText == null) {
                                // Each entry is initial-capped and wrapped in <u> tags, so every
                                // entry becomes its own link; ["top", "cat", "dog"] gives
                                // "<u>Cat</u>, <u>Dog</u>".
                                lowerText = "<u>" + Utils.initCap(vals.get(i)) + "</u>";
                            } else {
                                lowerText = lowerText + ", <u>" + Utils.initCap(vals.get(i)) + "</u>";
                            }
                        }

                        final CharSequence sequence = Utils.fromHtml(lowerText);
                        final SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
                        final UnderlineSpan[] underlines = strBuilder.getSpans(0, sequence.length(),
                                UnderlineSpan.class);

                        for (final UnderlineSpan span : underlines) {
                            final int start = strBuilder.getSpanStart(span);
                            final int end = strBuilder.getSpanEnd(span);
                            final int flags = strBuilder.getSpanFlags(span);
                            final ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        wordDetailsViewController.textLinkClicked(
                                                (strBuilder.subSequence(start, end)).toString(), true);
                                    } catch (Exception exception) {
                                        Utils.show(exception);
                                    }
                                }
                            };

                            strBuilder.setSpan(clickableSpan, start, end, flags);
                        }

                        viewHolder.bottomTextView.setText(strBuilder);
                        viewHolder.bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        // The same comma join without tags, shown as plain text: ["top", "cat",
                        // "dog"] gives "Cat, Dog".
                        for (int i = 1; i < vals.size(); i++) {
                            if (lowerText == null) {
                                lowerText = Utils.initCap(vals.get(i));
                            } else {
                                lowerText = lowerText + ", " + Utils.initCap(vals.get(i));
                            }
                        }

                        viewHolder.bottomTextView.setText(lowerText);
                    }
                }

                viewHolder.bottomTextView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bottomTextView.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind so it captures the current row's upperText.
            // It returns false, leaving the long press unconsumed, when links are off or the child
            // has no top line.
            returnConvertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (dictionaryActivity.isEnableLinks() && upperText != null) {
                        wordDetailsViewController.textLinkClicked(upperText, false);
                        return true;
                    }

                    return false;
                }
            });

            // Becomes true only for the last child of a group under themes 18 to 21.
            boolean isMargin = false;

            // Theme styles 18 to 21 draw framed backgrounds; the last child closes the frame
            if (dictionaryActivity.getThemeStyle() == 1) {
                viewHolder.mainChildInnerView.setBackgroundResource(R.drawable.shadow_inner_clear_background);
            } else if (dictionaryActivity.getThemeStyle() == 18) {
                // The last child is the one at the child count minus one; for a group of 3
                // children, the child at position 2 gets the closing background and the bottom
                // spacer.
                if (childPosition == getChildrenCount(groupPosition) - 1) {
                    isMargin = true;
                    viewHolder.mainChildInnerView.setBackgroundResource(R.drawable.background_ech_dark1);
                } else {
                    viewHolder.mainChildInnerView.setBackgroundResource(R.drawable.background_ecf_dark1);
                }
            } else if (dictionaryActivity.getThemeStyle() == 19) {
                if (childPosition == getChildrenCount(groupPosition) - 1) {
                    isMargin = true;
                    viewHolder.mainChildInnerView.setBackgroundResource(R.drawable.background_ech_light1);
                } else {
                    viewHolder.mainChildInnerView.setBackgroundResource(R.drawable.background_ecf_light1);
                }
            } else if (dictionaryActivity.getThemeStyle() == 20) {
                if (childPosition == getChildrenCount(groupPosition) - 1) {
                    isMargin = true;
                    viewHolder.mainChildInnerView.setBackgroundResource(R.drawable.background_ech_dark2);
                } else {
                    viewHolder.mainChildInnerView.setBackgroundResource(R.drawable.background_ecf_dark2);
                }
            } else if (dictionaryActivity.getThemeStyle() == 21) {
                if (childPosition == getChildrenCount(groupPosition) - 1) {
                    isMargin = true;
                    viewHolder.mainChildInnerView.setBackgroundResource(R.drawable.background_ech_light2);
                } else {
                    viewHolder.mainChildInnerView.setBackgroundResource(R.drawable.background_ecf_light2);
                }
            } else {
                viewHolder.mainChildInnerView.setBackgroundResource(R.drawable.shadow_inner_background);
            }

            // INVISIBLE keeps the spacer's space while GONE removes it, so only a closing child
            // gets a gap below it.
            viewHolder.marginBView.setVisibility(isMargin ? View.INVISIBLE : View.GONE);

            // Under themes 18 to 21 the side spacers keep their space, insetting the row on both
            // sides; other themes remove them.
            if (dictionaryActivity.getThemeStyle() == 18
                    || dictionaryActivity.getThemeStyle() == 19
                    || dictionaryActivity.getThemeStyle() == 20
                    || dictionaryActivity.getThemeStyle() == 21) {
                viewHolder.marginLView.setVisibility(View.INVISIBLE);
                viewHolder.marginRView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.marginLView.setVisibility(View.GONE);
                viewHolder.marginRView.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            // Any failure while binding is shown through Utils, and the row built or bound so far
            // is still returned.
            Utils.show(Utils.getException(exception));
        }

        return returnConvertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Defaults to an empty string, not null, so callers get text even for a bad position.
        String returnObject = "";

        try {
            // A null list, or a position at or past the end, keeps the empty string. A negative
            // position throws in get and is caught, also leaving the empty string.
            if (listItems != null && listItems.size() > groupPosition && groupPosition != listItems.size()) {
                returnObject = listItems.get(groupPosition).getKey();
            }
        } catch (Exception exception) {
            Utils.show(Utils.getException(exception));
        }

        return returnObject;
    }

    @Override
    public int getGroupCount() {
        int returnObject = 0;

        try {
            // A null list throws here and is caught, so the reported count is 0.
            returnObject = listItems.size();
        } catch (Exception exception) {
            Utils.show(Utils.getException(exception));
        }

        return returnObject;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View returnConvertView = convertView;
        GroupViewHolder viewHolder = null;

        try {
            // Always inflates a new row, even when convertView is supplied, so each bind starts
            // from the layout's defaults rather than a recycled row's state.
            returnConvertView = mInflater.inflate(R.layout.group_content, null);

            viewHolder = new GroupViewHolder();
            viewHolder.mainGroupInnerView = returnConvertView.findViewById(R.id.main_group_inner_view);
            viewHolder.titleTextView = (TextView) returnConvertView.findViewById(R.id.title_text_view);
            viewHolder.indicatorView = (ImageView) returnConvertView.findViewById(R.id.indicator_view);
            viewHolder.marginBView = returnConvertView.findViewById(R.id.margin_b_view);
            viewHolder.marginLView = returnConvertView.findViewById(R.id.margin_l_view);
            viewHolder.marginRView = returnConvertView.findViewById(R.id.margin_r_view);

            returnConvertView.setTag(viewHolder);

            final ListItem listItem = listItems.get(groupPosition);
            boolean isMargin = false;
            // Every branch below assigns a real drawable, so this placeholder value is never
            // passed to setBackgroundResource.
            int resourceId = -1;

            // Themes 18 to 21 pick one drawable while the group is open or on its first draw, when
            // it is about to be expanded. When the group is collapsed they pick another drawable
            // plus the bottom spacer. The other themes use one fixed background whatever the
            // state.
            if (dictionaryActivity.getThemeStyle() == 0) {
                resourceId = R.drawable.button_background_cerulean;
            } else if (dictionaryActivity.getThemeStyle() == 7
                    || dictionaryActivity.getThemeStyle() == 8) {
                resourceId = R.drawable.button_background_flatly2;
            } else if (dictionaryActivity.getThemeStyle() == 1) {
                resourceId = R.drawable.button_background_super_hero;
            } else if (dictionaryActivity.getThemeStyle() == 18) {
                if (listItem.isFirstTime() || isExpanded) {
                    resourceId = R.drawable.background_egh_dark1;
                } else {
                    isMargin = true;
                    resourceId = R.drawable.background_egf_dark1;
                }
            } else if (dictionaryActivity.getThemeStyle() == 19) {
                if (listItem.isFirstTime() || isExpanded) {
                    resourceId = R.drawable.background_egh_light1;
                } else {
                    isMargin = true;
                    resourceId = R.drawable.background_egf_light1;
                }
            } else if (dictionaryActivity.getThemeStyle() == 20) {
                // The condition is written negated, but it makes the same choice as themes 18 and
                // 19: the second drawable and the spacer only when the group is collapsed and not
                // on its first draw.
                if (!(listItem.isFirstTime() || isExpanded)) {
                    isMargin = true;
                    resourceId = R.drawable.background_egf_dark2;
                } else {
                    resourceId = R.drawable.background_egh_dark2;
                }
            } else if (dictionaryActivity.getThemeStyle() == 21) {
                if (!(listItem.isFirstTime() || isExpanded)) {
                    isMargin = true;
                    resourceId = R.drawable.background_egf_light2;
                } else {
                    resourceId = R.drawable.background_egh_light2;
                }
            } else {
                resourceId = R.drawable.button_background_flatly1;
            }

            viewHolder.marginBView.setVisibility(isMargin ? View.INVISIBLE : View.GONE);
            viewHolder.mainGroupInnerView.setBackgroundResource(resourceId);

            if (dictionaryActivity.getThemeStyle() == 18
                    || dictionaryActivity.getThemeStyle() == 19
                    || dictionaryActivity.getThemeStyle() == 20
                    || dictionaryActivity.getThemeStyle() == 21) {
                viewHolder.marginLView.setVisibility(View.INVISIBLE);
                viewHolder.marginRView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.marginLView.setVisibility(View.GONE);
                viewHolder.marginRView.setVisibility(View.GONE);
            }

            // The title is black only for theme 19; every other theme sets it to white.
            if (dictionaryActivity.getThemeStyle() == 19) {
                viewHolder.titleTextView.setTextColor(Color.BLACK);
            } else if (dictionaryActivity.getThemeStyle() == 21) {
                viewHolder.titleTextView.setTextColor(Color.WHITE);
            } else {
                viewHolder.titleTextView.setTextColor(Color.WHITE);
            }

            // The flag is cleared before the group is expanded, so every later bind of this item
            // takes the else branch, where the icon follows isExpanded.
            if (listItem.isFirstTime()) {
                listItem.setFirstTime(false);

                // Casts parent to ExpandableListView. With any other parent, the cast throws and
                // the exception is caught, and the group is not expanded.
                if (!isExpanded) {
                    ((ExpandableListView) parent).expandGroup(groupPosition);
                }

                // On the first draw the indicator is always a shrink icon, matching the expansion
                // started just above. It is white for themes 18, 20 and 21, black for 19, and the
                // cereleon icon for every other theme.
                if (dictionaryActivity.getThemeStyle() == 0) {
                    viewHolder.indicatorView.setImageResource(R.drawable.shrink_cereleon);
                } else if (dictionaryActivity.getThemeStyle() == 4) {
                    viewHolder.indicatorView.setImageResource(R.drawable.shrink_cereleon);
                } else if (dictionaryActivity.getThemeStyle() == 7) {
                    viewHolder.indicatorView.setImageResource(R.drawable.shrink_cereleon);
                } else if (dictionaryActivity.getThemeStyle() == 8) {
                    viewHolder.indicatorView.setImageResource(R.drawable.shrink_cereleon);
                } else if (dictionaryActivity.getThemeStyle() == 1) {
                    viewHolder.indicatorView.setImageResource(R.drawable.shrink_cereleon);
                } else if (dictionaryActivity.getThemeStyle() == 18) {
                    viewHolder.indicatorView.setImageResource(R.drawable.shrink_white);
                } else if (dictionaryActivity.getThemeStyle() == 19) {
                    viewHolder.indicatorView.setImageResource(R.drawable.shrink_black);
                } else if (dictionaryActivity.getThemeStyle() == 20) {
                    viewHolder.indicatorView.setImageResource(R.drawable.shrink_white);
                } else if (dictionaryActivity.getThemeStyle() == 21) {
                    viewHolder.indicatorView.setImageResource(R.drawable.shrink_white);
                } else {
                    viewHolder.indicatorView.setImageResource(R.drawable.shrink_cereleon);
                }
            } else {
                // Later draws show the shrink icon when expanded and the expand icon when
                // collapsed. The white pair is used for 18, 20 and 21, the black pair for 19, and
                // the cereleon pair for all other themes.
                if (dictionaryActivity.getThemeStyle() == 0) {
                    viewHolder.indicatorView.setImageResource(isExpanded ?
                            R.drawable.shrink_cereleon : R.drawable.expand_cereleon);
                } else if (dictionaryActivity.getThemeStyle() == 4) {
                    viewHolder.indicatorView.setImageResource(isExpanded ?
                            R.drawable.shrink_cereleon : R.drawable.expand_cereleon);
                } else if (dictionaryActivity.getThemeStyle() == 7) {
                    viewHolder.indicatorView.setImageResource(isExpanded ?
                            R.drawable.shrink_cereleon : R.drawable.expand_cereleon);
                } else if (dictionaryActivity.getThemeStyle() == 8) {
                    viewHolder.indicatorView.setImageResource(isExpanded ?
                            R.drawable.shrink_cereleon : R.drawable.expand_cereleon);
                } else if (dictionaryActivity.getThemeStyle() == 1) {
                    viewHolder.indicatorView.setImageResource(isExpanded ?
                            R.drawable.shrink_cereleon : R.drawable.expand_cereleon);
                } else if (dictionaryActivity.getThemeStyle() == 18) {
                    viewHolder.indicatorView.setImageResource(isExpanded ?
                            R.drawable.shrink_white : R.drawable.expand_white);
                } else if (dictionaryActivity.getThemeStyle() == 19) {
                    viewHolder.indicatorView.setImageResource(isExpanded ?
                            R.drawable.shrink_black : R.drawable.expand_black);
                } else if (dictionaryActivity.getThemeStyle() == 20) {
                    viewHolder.indicatorView.setImageResource(isExpanded ?
                            R.drawable.shrink_white : R.drawable.expand_white);
                } else if (dictionaryActivity.getThemeStyle() == 21) {
                    viewHolder.indicatorView.setImageResource(isExpanded ?
                            R.drawable.shrink_white : R.drawable.expand_white);
                } else {
                    viewHolder.indicatorView.setImageResource(isExpanded ?
                            R.drawable.shrink_cereleon : R.drawable.expand_cereleon);
                }
            }

            // The header shows the raw key, such as "DEFINITION", sized in pixels from the
            // activity's English font size.
            viewHolder.titleTextView.setText(listItem.getKey());
            viewHolder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize());
        } catch (Exception exception) {
            Utils.show(Utils.getException(exception));
        }

        // If an exception occurs after inflation, the partly bound new row is returned; if
        // inflation itself fails, the supplied convertView is returned, which may be null.
        return returnConvertView;
    }

    public DataSetObservable getDataSetObservable() {
        return dataSetObservable;
    }

    @Override
    public void notifyDataSetChanged() {
        try {
            // Notifies only the observers registered through this class's registerDataSetObserver,
            // since all four observer methods use the same observable.
            getDataSetObservable().notifyChanged();
        } catch (Exception exception) {
            Utils.show(Utils.getException(exception));
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        try {
            // Tells the observers that the data is no longer valid, as opposed to just changed.
            getDataSetObservable().notifyInvalidated();
        } catch (Exception exception) {
            Utils.show(Utils.getException(exception));
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        try {
            // DataSetObservable throws IllegalStateException when the same observer is registered
            // twice; here that is caught and shown instead of reaching the list view.
            getDataSetObservable().registerObserver(observer);
        } catch (Exception exception) {
            Utils.show(Utils.getException(exception));
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        try {
            // Unregistering an observer that was never registered also throws
            // IllegalStateException, which is caught and shown the same way.
            getDataSetObservable().unregisterObserver(observer);
        } catch (Exception exception) {
            Utils.show(Utils.getException(exception));
        }
    }

    /**
     * Holds the views looked up once for each inflated child row and stored as that row's tag, so
     * binding a recycled row skips findViewById.
     */
    public static class ChildViewHolder {
        public View mainChildInnerView;
        public TextView topTextView;
        public TextView bottomTextView;

        public View marginBView;
        public View marginLView;
        public View marginRView;
    }

    /**
     * The counterpart for group rows; getGroupView creates a new holder and a new row on every
     * call.
     */
    public static class GroupViewHolder {
        public View mainGroupInnerView;
        public TextView titleTextView;
        public ImageView indicatorView;

        public View marginBView;
        public View marginLView;
        public View marginRView;
    }
}
