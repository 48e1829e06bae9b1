/*
 * Converts banner ad records in both directions between the ad-data list entry type and the
 * view-pager banner type, using two static methods that copy the same plain fields and then the
 * nested click-action and app-page data. Each method returns a newly built object, and a null
 * input gives a default-constructed result rather than null. The nested push data is copied only
 * when present, by passing its eighteen values by position into the target's setPush, so the
 * argument order must match that setter's parameter order. The app-page data is copied only when
 * both its ad type and its module are non-empty.
 */
package app.common;

import android.text.TextUtils;

import com.prisavan.bean.ADMData;
import com.prisavan.bean.ViewPagerBanner;

public class AdmBannerMapper {
    //ADMData实体类转换为ViewPagerBanner轮播图参数
    public static ViewPagerBanner toViewPagerBanner(ADMData.ListBean bean) {
        // The result is created before the null check, so callers never get null back; with a null
        // bean it keeps whatever defaults the banner's constructor sets.
        ViewPagerBanner viewPagerBanner = new ViewPagerBanner();
        if (bean != null) {
            viewPagerBanner.setImgUrl(bean.getImgUrl());
            viewPagerBanner.setId(bean.getId());
            viewPagerBanner.setPosition(bean.getPosition());
            viewPagerBanner.setUrlType(bean.getUrlType());
            // The source's img value fills both the image-link field and the image field. The
            // reverse method reads only getImg, so converting a banner to a list entry and back
            // replaces any separate image link with img.
            viewPagerBanner.setImgLink(bean.getImg());
            viewPagerBanner.setImg(bean.getImg());
            viewPagerBanner.setLink(bean.getLink());
            viewPagerBanner.setTitle(bean.getTitle());
            viewPagerBanner.setCourseid(bean.getCourseid());

            //更新banner点击事件数据
            if (bean.getPush() != null) {
                // Arguments are passed by position, so swapping two of the same type would still
                // compile but would mix up fields. Keep this order identical to the call in
                // toAdmListBean.
                viewPagerBanner.setPush(
                        bean.getPush().getSpecifiedPageTitle(),
                        bean.getPush().getIsUrl(),
                        bean.getPush().getSpecifiedPageId(),
                        bean.getPush().getAnyPage(),
                        bean.getPush().getType(),
                        bean.getPush().getTitle(),
                        bean.getPush().getBody(),
                        bean.getPush().getJumpUrl(),
                        bean.getPush().getTaskId(),
                        bean.getPush().getChapter(),
                        bean.getPush().getVideoId(),
                        bean.getPush().getKnot(),
                        bean.getPush().getModuleId(),
                        bean.getPush().getCourseId(),
                        bean.getPush().getCategoryId(),
                        bean.getPush().getSmallProgramAppId(),
                        bean.getPush().getCommodityId(),
                        bean.getPush().getCouponsActivityId()
                );
            }

            if (bean.getAppPage() != null) {
                // TextUtils.isEmpty treats null and "" alike. If either value is empty, the app
                // page is left unset rather than half-filled.
                if (!TextUtils.isEmpty(bean.getAppPage().getAdType()) && !TextUtils.isEmpty(bean.getAppPage().getModule())) {
                    viewPagerBanner.setAppPage(
                            bean.getAppPage().getAdType(),
                            bean.getAppPage().getModule()
                    );
                }
            }
        }
        return viewPagerBanner;
    }

    //ViewPagerBanner轮播图参数转换为ADMData实体类
    public static ADMData.ListBean toAdmListBean(ViewPagerBanner bean) {
        // This mirrors toViewPagerBanner, including returning a default object when the input is
        // null.
        ADMData.ListBean listBean = new ADMData.ListBean();
        if (bean != null) {
            listBean.setImgUrl(bean.getImgUrl());
            listBean.setId(bean.getId());
            listBean.setPosition(bean.getPosition());
            listBean.setUrlType(bean.getUrlType());
            listBean.setImg(bean.getImg());
            listBean.setLink(bean.getLink());
            listBean.setTitle(bean.getTitle());
            listBean.setCourseid(bean.getCourseid());

            //更新banner点击事件数据
            if (bean.getPush() != null) {
                listBean.setPush(
                        bean.getPush().getSpecifiedPageTitle(),
                        bean.getPush().getIsUrl(),
                        bean.getPush().getSpecifiedPageId(),
                        bean.getPush().getAnyPage(),
                        bean.getPush().getType(),
                        bean.getPush().getTitle(),
                        bean.getPush().getBody(),
                        bean.getPush().getJumpUrl(),
                        bean.getPush().getTaskId(),
                        bean.getPush().getChapter(),
                        bean.getPush().getVideoId(),
                        bean.getPush().getKnot(),
                        bean.getPush().getModuleId(),
                        bean.getPush().getCourseId(),
                        bean.getPush().getCategoryId(),
                        bean.getPush().getSmallProgramAppId(),
                        bean.getPush().getCommodityId(),
                        bean.getPush().getCouponsActivityId()
                );
            }

            if (bean.getAppPage() != null) {
                // The same both-non-empty rule applies as in the forward mapping, so an app page
                // with only one of the two values is dropped.
                if (!TextUtils.isEmpty(bean.getAppPage().getAdType()) && !TextUtils.isEmpty(bean.getAppPage().getModule())) {
                    listBean.setAppPage(
                            bean.getAppPage().getAdType(),
                            bean.getAppPage().getModule()
                    );
                }
            }
        }
        return listBean;
    }
}
