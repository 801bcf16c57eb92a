/*
 * Builds an article from its JSON record and reports whether every picture, video and audio it
 * refers to is already available offline. The constructor fills the list of article items.
 * isAvlOffline later walks that list and resolves each multimedia item's key through the
 * application's shared catalog of pictures, videos and audios. Because it reads that catalog
 * through AppController on every call, the catalog must be loaded before isAvlOffline is used.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Articles extends RootElementBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private double lastUpdate;
    private String label;
    private ArrayList<ArticleItems> articleItems;
    private double category;
    /**
     * Keys of referenced media that are not offline yet. The field is transient, so it is not
     * serialized, and each isAvlOffline call rebuilds it.
     */
    private transient ArrayList<String> toBeDownloadedMultimedia;


    public Articles(JSONObject json){
        super(json);
        this.label = json.optString("label");
        JSONArray arrayArticleItems = null;
        this.articleItems = new ArrayList<>();
        // article_items may be a JSON array or a single object. Array entries that are not objects
        // are skipped. If the key is missing or holds another type, the list stays empty rather
        // than null.
        if ((arrayArticleItems = json.optJSONArray("article_items")) != null) {
            int articleItemsLength = arrayArticleItems.length();
            JSONObject item;
            for (int i = 0; i < articleItemsLength; i++ ){
                if ((item = arrayArticleItems.optJSONObject(i)) != null) {
                    this.articleItems.add(new ArticleItems(item));
                }
            }
        } else { // may be dictionary
            JSONObject item = json.optJSONObject("article_items");
            if (item != null){
                this.articleItems.add(new ArticleItems(item));
            }
        }
        // optDouble yields NaN when category is absent or not numeric.
        this.category = json.optDouble("category");
    }

    public String getLabel(){
        return this.label;
    }

    public void setLabel(String label){
        this.label = label;
    }

    public ArrayList<ArticleItems> getArticleItems(){
        return this.articleItems;
    }

    public void setArticleItems(ArrayList<ArticleItems> articleItems){
        this.articleItems = articleItems;
    }

    public double getCategory(){
        return this.category;
    }

    public void setCategory(double category){
        this.category = category;
    }

    public boolean isAvlOffline(){
        // looked for again at each check: the media may have been downloaded or removed since the last one
        toBeDownloadedMultimedia = null;
        if (toBeDownloadedMultimedia  == null){
            toBeDownloadedMultimedia = new ArrayList<>();
            for (ArticleItems anItem : articleItems){
                int itemType = anItem.getItemType();
                if ((itemType == Constants.ARTICLE_ITEM_TYPE_PICTURE) || (itemType == Constants.ARTICLE_ITEM_TYPE_VIDEO) || (itemType == Constants.ARTICLE_ITEM_TYPE_AUDIO)) {
                    String itemKey = anItem.getItemKey();
                    // Items with a null or empty key are ignored, and so are item types other than
                    // picture, video and audio.
                    if ((itemKey != null) && !itemKey.equals("")){
                        switch (itemType){
                            case Constants.ARTICLE_ITEM_TYPE_PICTURE:{
                                // A key the catalog does not contain is skipped, so missing media
                                // never counts as pending.
                                Pictures aPicture = AppController.getInstance().catalog.getPictures().get(itemKey);
                                if ((aPicture != null) && !aPicture.isAvlOffline()) {
                                    toBeDownloadedMultimedia.add(aPicture.key);
                                }
                                break;
                            }
                            case Constants.ARTICLE_ITEM_TYPE_VIDEO:{
                                Videos aVideo = AppController.getInstance().catalog.getVideos().get(itemKey);
                                if ((aVideo != null) && !aVideo.isAvlOffline()) {
                                    toBeDownloadedMultimedia.add(aVideo.key);
                                }
                                break;
                            }
                            case Constants.ARTICLE_ITEM_TYPE_AUDIO:{
                                Audios anAudio = AppController.getInstance().catalog.getAudios().get(itemKey);
                                if ((anAudio != null) && !anAudio.isAvlOffline()) {
                                    toBeDownloadedMultimedia.add(anAudio.getKey());
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        // True when nothing is pending. For example, an article of three text items, or one whose
        // two pictures are both offline, gives true; a single picture not yet stored makes it
        // false.
        return (toBeDownloadedMultimedia.size() == 0);
    }
}
