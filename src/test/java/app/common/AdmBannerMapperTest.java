/*
 * Robolectric tests of AdmBannerMapper converting an ad bean to a ViewPagerBanner and back.
 * Identity, image, course, push and app-page fields must survive the round trip. An app page with
 * an empty module is dropped, and null input yields an empty object rather than null.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.prisavan.bean.ADMData;
import com.prisavan.bean.ViewPagerBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmBannerMapperTest {

    private static ADMData.ListBean ad() {
        ADMData.ListBean bean = new ADMData.ListBean();
        bean.setId("7");
        bean.setImg("a.png");
        bean.setLink("https://link");
        bean.setTitle("ad");
        bean.setCourseid("42");
        // Each push slot gets a distinct value so the asserts show which slot was mapped: the
        // first reads back as page title, the third as page id, the last two as commodity and
        // coupon ids.
        bean.setPush("page", "0", "12", "any", "3", "t", "b", "jump", "task", "ch", "v", "k", "m",
                "c", "cat", "mini", "goods", "coupon");
        bean.setAppPage("banner", "home");
        return bean;
    }

    @Test
    public void adBecomesBannerAndBack() {
        ViewPagerBanner banner = AdmBannerMapper.toViewPagerBanner(ad());
        assertEquals("7", banner.getId());
        assertEquals("a.png", banner.getImgLink());
        assertEquals("42", banner.getCourseid());
        assertEquals("12", banner.getPush().getSpecifiedPageId());
        assertEquals("coupon", banner.getPush().getCouponsActivityId());
        assertEquals("home", banner.getAppPage().getModule());

        ADMData.ListBean back = AdmBannerMapper.toAdmListBean(banner);
        assertEquals("https://link", back.getLink());
        assertEquals("page", back.getPush().getSpecifiedPageTitle());
        assertEquals("goods", back.getPush().getCommodityId());
        assertEquals("banner", back.getAppPage().getAdType());
    }

    @Test
    public void halfFilledAppPagesAreDroppedAndNullGivesAnEmptyObject() {
        ADMData.ListBean bean = ad();
        // An empty module makes the app page half filled, so the mapper must leave it null.
        bean.setAppPage("banner", "");
        assertNull(AdmBannerMapper.toViewPagerBanner(bean).getAppPage());
        assertNotNull(AdmBannerMapper.toViewPagerBanner(null));
        // Mapping null back gives a bean with no push rather than null.
        assertNull(AdmBannerMapper.toAdmListBean(null).getPush());
    }
}
