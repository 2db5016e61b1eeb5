/*
 * Exercises the app's SQLite-backed stores against Robolectric's database: ad and product caches
 * that expire, upload queues that filter on a status column, notification read state, and cart
 * quantity. Each test builds its stores from the test application and checks the row counts that
 * inserts, updates and deletes return. The private helpers fill only the columns these checks
 * depend on.
 */
package com.garterex.mycity.system.db.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garterex.mycity.system.db.helper.MessageBoardDbHelper;
import com.garterex.mycity.system.db.model.NotificationsModel;
import com.garterex.mycity.webservices.model.request.PostClassifiedRequest;
import com.garterex.mycity.webservices.model.request.VendorCatalogueAddEditDeleteRequest;
import com.garterex.mycity.webservices.model.response.EarnPointResponse;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogInnerResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityDatabaseTablesTest {

    /**
     * One day in milliseconds. It is used to pass a cutoff two days ahead, which is past the next
     * midnight whatever the time of day.
     */
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cachedAdsAndProductsExpireAfterTheNextMidnight() {
        EarnPointDao ads = new EarnPointDao(app);
        EarnPointResponse ad = new EarnPointResponse();
        ad.setAddid("ad1");
        ArrayList<EarnPointResponse> list = new ArrayList<>();
        list.add(ad);
        // insertAll returns the number of rows written, here the single ad.
        assertEquals(1, ads.insertAll(list));
        assertEquals(1, ads.markViewed("ad1"));
        assertEquals(1, ads.getAll().get(0).getIsViewed());
        // With the current time as the cutoff, a row cached today has not yet expired, so nothing
        // is deleted.
        assertEquals(0, ads.deleteExpired(System.currentTimeMillis()));
        assertEquals(1, ads.deleteExpired(System.currentTimeMillis() + 2 * DAY));
        assertEquals(0, ads.getRowCount());

        ShoppingProductTable products = new ShoppingProductTable(app);
        products.insertProduct("p1");
        // Products follow the same rule as ads: they survive a cutoff of now and are removed by
        // one two days later.
        assertEquals(0, products.deleteExpiredProducts(System.currentTimeMillis()));
        assertEquals(1, products.deleteExpiredProducts(System.currentTimeMillis() + 2 * DAY));
        assertTrue(products.getProductIds().isEmpty());
    }

    @Test
    public void uploadQueuesListRowsUntilTheirStatusIsZero() {
        CatalogueUploadStore catalogue = new CatalogueUploadStore(app);
        long added = catalogue.insertCatalogueProduct(product("add", null));
        catalogue.insertCatalogueProduct(product("edit", "42"));
        assertTrue(added > 0);
        // "add" rows are matched on the local row id, other actions on the product id
        assertEquals(1, catalogue.updateProductUploadStatus(added, 0, "add"));
        assertEquals(1, catalogue.updateProductUploadStatus(42, 3, "edit"));
        // Only rows with a non-zero status remain pending. The "add" row was set to 0 and drops
        // out, while the "edit" row, now at status 3, stays.
        List<VendorCatalogueAddEditDeleteRequest> pending = catalogue.getAllCatalogueRequests();
        assertEquals(1, pending.size());
        assertEquals(3, pending.get(0).getStatus());
        // The status-0 "add" row counts as sent and is the only row removed.
        assertEquals(1, catalogue.deleteSentProducts());

        ClassifiedUploadStore classifieds = new ClassifiedUploadStore(app);
        PostClassifiedRequest post = new PostClassifiedRequest();
        post.setCatid("7");
        post.setDesc("bike");
        post.setFiletype("I");
        long id = classifieds.insertClassified(post);
        // A file type of "I" comes back with the heading "Image", and unsent rows are filtered by
        // category, so category "8" finds none.
        assertEquals("Image", classifieds.getUnsentClassifieds("7").get(0).getClasshead());
        assertTrue(classifieds.getUnsentClassifieds("8").isEmpty());
        // Setting status 0 marks the post as sent, which removes it from the unsent list.
        assertEquals(1, classifieds.updateClassifiedStatus(id, 0));
        assertTrue(classifieds.getUnsentClassifieds("7").isEmpty());
    }

    @Test
    public void notificationsCountAsUnreadUntilViewedAndTheBoardClearsThem() {
        NotificationDao notifications = new NotificationDao(app);
        notifications.insert(notification("s1", "m1"));
        notifications.insert(notification("s1", "m2"));
        notifications.insert(notification("s2", "m3"));
        // All three rows start unviewed because the helper sets no viewed time.
        assertEquals(3, notifications.getUnviewedCount());
        // markAsViewed returns the number of rows updated and stores the given viewed time, 5.
        assertEquals(1, notifications.markAsViewed("m1", 5L));
        // Sender s1 had two messages; after m1 is viewed, only m2 is left unread.
        assertEquals(1, notifications.getUnviewedCountBySender("s1"));
        assertTrue(notifications.getBySender("s1").stream().anyMatch(n -> n.getMsgID().equals("m1") && n.getViewedTime() == 5L));
        // Grouping collapses the three rows into one entry per sender, s1 and s2.
        assertEquals(2, notifications.getGroupedNotifications().size());

        // The test expects this message-board helper call to clear the notification rows as well,
        // so the unread count drops to 0.
        new MessageBoardDbHelper(app).deleteAll3();
        assertEquals(0, notifications.getUnviewedCount());
    }

    @Test
    public void cartQuantityGrowsByTheAddedAmount() {
        ProductCartStore cart = new ProductCartStore(app);
        // The quantity argument "2" plus the added "3" gives the expected 5; the final true is
        // read back through isCod.
        cart.insertCartItem("p1", "c", "d", "10", "u", "b", "s", "m", "v1", "vn", "N", "x", "sc", "a", "2", "name", true);
        assertEquals(1, cart.increaseQuantity("p1", "3"));
        ShoppingCatalogInnerResponse item = cart.getAllCartItems().get(0);
        assertEquals(5, item.getQuantity());
        assertTrue(item.isCod());
        // The count is of cart rows, not of units, so a quantity of 5 still counts as 1.
        assertEquals(1, cart.getCartCount());
    }

    /**
     * Status 1 puts each helper product in the pending state that the queue tests update from.
     */
    private static VendorCatalogueAddEditDeleteRequest product(String action, String productId) {
        VendorCatalogueAddEditDeleteRequest product = new VendorCatalogueAddEditDeleteRequest();
        product.setVendorid("v1");
        product.setProductname("tea");
        product.setFiletype("I");
        product.setAction(action);
        product.setProductid(productId);
        product.setStatus(1);
        return product;
    }

    /**
     * The sender name and sender id are set to the same value, so lookups by sender work with
     * either field.
     */
    private static NotificationsModel notification(String sender, String msgId) {
        NotificationsModel model = new NotificationsModel();
        model.setSenderName(sender);
        model.setSenderID(sender);
        model.setHeading("h");
        model.setMessage("m");
        model.setMessageType("T");
        model.setMsgID(msgId);
        return model;
    }
}
