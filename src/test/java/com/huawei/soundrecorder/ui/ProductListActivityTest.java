/*
 * Checks that the product grid lists only the products its price type asks for, and that it closes
 * itself for any other type. The account screen is built first so the repository loads the
 * catalogue. Each ProductListActivity.start launch is then taken from the account screen's
 * started-activity queue and replayed into a new grid.
 */
package com.huawei.soundrecorder.ui;

import static com.huawei.soundrecorder.testing.AccountStandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.Repository;
import com.huawei.soundrecorder.testing.AccountStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {
    @Test
    public void gridShowsPreferentialOrOriginalPricedProductsAndOtherTypesFinish() throws Exception {
        AccountStandIns.reset();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        await(() -> Repository.getInstance().getProducts().getValue() != null);
        // the catalogue holds two offers and one product at its original price
        for (int[] typeAndCount : new int[][] {{2, 2}, {3, 1}}) {
            // Each pair is the price type passed to start and the row count the grid must then
            // show: type 2 gives two rows and type 3 gives one.
            ProductListActivity.start(account, typeAndCount[0], false, "default");
            Intent intent = shadowOf(account).getNextStartedActivity();
            // ActivityInfo.targetActivity is filled in only for an activity-alias, so this passes
            // only when start's intent resolves to an alias that points at ProductListActivity.
            assertEquals(ProductListActivity.class.getName(), account.getPackageManager()
                    .resolveActivity(intent, 0).activityInfo.targetActivity);
            ProductListActivity grid = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
            assertFalse(grid.isFinishing());
            assertEquals(typeAndCount[1], ((RecyclerView) grid.findViewById(R.id.list)).getAdapter().getItemCount());
        }
        // Type 1 is sent with a plain explicit intent rather than through start, and the grid must
        // finish during setup.
        Intent free = new Intent(account, ProductListActivity.class).putExtra("price_type", 1);
        assertTrue(Robolectric.buildActivity(ProductListActivity.class, free).setup().get().isFinishing());
    }
}
