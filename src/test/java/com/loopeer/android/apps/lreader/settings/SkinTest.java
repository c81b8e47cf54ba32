/*
 * Picks a skin on SkinManageActivity and checks that the check mark moves to it. A shelf cell that
 * is inflated and filled afterwards takes that skin's title colour. Switching back to the first
 * skin and calling updateViews again brings back the day colour.
 */
package com.loopeer.android.apps.lreader.settings;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.activities.SkinManageActivity;
import com.loopeer.android.apps.lreader.ui.adapter.DownloadItem;
import com.loopeer.android.apps.lreader.ui.views.ShelfGridItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The skin screen stores the chosen skin, and a page that themes its views shows that skin's
 * colours.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {

    @Test
    public void aChosenSkinIsAppliedToAPage() {
        SkinManageActivity activity = Robolectric.buildActivity(SkinManageActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.grid_publish_bar);
        // Two skins are listed; the first is checked when the screen opens.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, checkMark(grid, 0));

        // Picks position 1 with no row view; the id passed is 1 as well.
        grid.performItemClick(null, 1, 1);
        assertEquals(View.GONE, checkMark(grid, 0));
        assertEquals(View.VISIBLE, checkMark(grid, 1));
        // The cell is built after the choice, so its first updateViews already uses the night
        // colours.
        ShelfGridItemView cell = shelfCell(activity);
        assertEquals(activity.getResources().getColor(R.color.shelf_text_body_1_night), titleColor(cell));

        // Back to day: a cell themed at night gets the day colours again.
        grid.performItemClick(null, 0, 0);
        // The cell does not change by itself; it takes the day colours only once updateViews runs
        // again.
        cell.updateViews(false, false);
        assertEquals(activity.getResources().getColor(R.color.shelf_text_body_1), titleColor(cell));
    }

    private static int checkMark(GridView grid, int position) {
        // A null convertView makes the adapter build a fresh row that shows the current choice.
        return grid.getAdapter().getView(position, null, grid)
                .findViewById(R.id.image_skin_checked).getVisibility();
    }

    private static ShelfGridItemView shelfCell(SkinManageActivity activity) {
        ShelfGridItemView cell = (ShelfGridItemView) LayoutInflater.from(activity)
                .inflate(R.layout.l_shelf_grid_item, null);
        // customerData holds the book info as JSON with the book's name and expiredDay, which
        // setData reads along with the type and status.
        DownloadItem item = new DownloadItem();
        item.type = "book";
        item.status = 8;
        item.title = "书";
        item.customerData = "{\"bookInfo\":{\"bookName\":\"书\",\"expiredDay\":0}}";
        cell.setData(item);
        cell.updateViews(false, false);
        return cell;
    }

    private static int titleColor(ShelfGridItemView cell) {
        return ((TextView) cell.findViewById(R.id.text_shelf_title)).getCurrentTextColor();
    }
}
