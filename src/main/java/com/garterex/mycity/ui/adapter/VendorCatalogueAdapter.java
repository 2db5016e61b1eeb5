/*
 * Lists a vendor's catalogue products with a thumbnail, name, description, quantity and MRP, an
 * upload status, and edit and delete buttons. getView reuses rows through a tagged holder. It
 * picks the thumbnail source from filetype and imageurl, hides the price lines when the rate
 * parses to zero, and uses getStatusText to choose between a status label and the edit and delete
 * buttons. Tapping a thumbnail opens an image viewer or VideoActivity. Edit and delete call into
 * the fragment, which must be a VendorCatalogueFragment.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.imageloader.ImageLoader;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.activity.VideoActivity;
import com.garterex.mycity.ui.fragment.VendorCatalogueFragment;
import com.garterex.mycity.util.BitmapLoader;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogInnerResponse;

import java.io.File;
import java.util.ArrayList;

public class VendorCatalogueAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ShoppingCatalogInnerResponse> products;
    private Fragment fragment;
    /**
     * Density is cached so that local image files can be decoded at 70dp converted to pixels.
     */
    private float density;
    private ImageLoader imageLoader;

    public VendorCatalogueAdapter(Context context, Fragment fragment) {

        this.context = context;
        this.fragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = MyCityApplication.getImageLoader(context);
        this.density = this.context.getResources().getDisplayMetrics().density;
    }

    public void setProducts(ArrayList<ShoppingCatalogInnerResponse> products) {
        this.products = products;
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        VendorCatalogueHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_item_vendor_catalogue, null);
            holder = new VendorCatalogueHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgPrdThmnl);
            holder.name = (TextView) convertView.findViewById(R.id.txvProdName);
            holder.quantity = (TextView) convertView.findViewById(R.id.txvQuantity);
            holder.rate = (TextView) convertView.findViewById(R.id.txvRate);
            holder.description = (TextView) convertView.findViewById(R.id.txvDescription);
            holder.editView = (TextView) convertView.findViewById(R.id.txvEdit);
            holder.deleteView = (TextView) convertView.findViewById(R.id.txvDelete);
            holder.statusText = (TextView) convertView.findViewById(R.id.txvStatus);
            convertView.setTag(holder);

        } else {

            holder = (VendorCatalogueHolder) convertView.getTag();
        }


        final String fileType = products.get(position).getFiletype();
        final String imageUrl = products.get(position).getImageurl();
        // The status label is computed once per bind and captured by the thumbnail listener. An
        // empty label means the item is synced.
        final String status = getStatusText(position);
        if (fileType != null) {

            // Made visible first because a recycled row may have had its thumbnail hidden.
            holder.thumbnail.setVisibility(View.VISIBLE);
            if (fileType.equals("I")) {

                if (imageUrl != null && !imageUrl.equals("")) {

                    // An imageurl containing "http" is loaded remotely through the shared loader.
                    // Any other non-empty value is treated as a local file path and decoded at 70
                    // times density pixels.
                    if (imageUrl.contains("http")) {

                        imageLoader.setPlaceholder(R.drawable.loading_image);
                        imageLoader.displayImage(imageUrl, holder.thumbnail);

                    } else {

                        holder.thumbnail.setImageBitmap(BitmapLoader.decodeFile(new File(imageUrl), (int) (70 * density)));
                    }

                } else {

                    // An image-type product with no URL shows no thumbnail at all.
                    holder.thumbnail.setVisibility(View.GONE);
                }

            } else if (fileType.equals("V")) {

                holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.play_vdo));
            }

        } else {

            holder.thumbnail.setVisibility(View.GONE);
        }

        holder.name.setText(products.get(position).getProdname());

        //Product Description
        String description = products.get(position).getProductdesc();
        // The description view is shown only for non-empty text and is hidden otherwise, so a
        // recycled row never keeps an old description.
        if (description != null && !description.equals("")) {

            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(description);
        } else {

            holder.description.setVisibility(View.GONE);
        }


        // "INR" is removed before parsing. For example, "250 INR" becomes "250" and parses to
        // 250.0, while "0.00 INR" becomes "0.00" and parses to 0.0.
        String rate = products.get(position).getRate();
        rate = rate.replace("INR", "").trim();
        float fo = 0;
        try {
            // If parsing fails, fo stays 0, so a rate that is not a number hides the quantity and
            // MRP lines.
            fo = Float.valueOf(rate);
        } catch (Exception ex) {
        }

        // A rate that is empty after trimming, or that parses to zero, counts as having no price.
        if (rate.equals("") || fo == 0 || fo == 0.0 || fo == 0.0f) {

            holder.quantity.setVisibility(View.GONE);
            holder.rate.setVisibility(View.GONE);

        } else {

            holder.quantity.setVisibility(View.VISIBLE);
            holder.rate.setVisibility(View.VISIBLE);
            holder.quantity.setText("Quantity : " + products.get(position).getQty());
            // The MRP line shows the raw rate, not the trimmed one, so "250 INR" appears as "MRP
            // :250 INR".
            holder.rate.setText("MRP :" + products.get(position).getRate());
        }


        //Status
        if (!status.equals("")) {

            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(status);
            holder.deleteView.setVisibility(View.GONE);
            holder.editView.setVisibility(View.GONE);

            // A failed item gets its delete button back so it can still be removed.
            if (status.equals("Failed")) {

                holder.deleteView.setVisibility(View.VISIBLE);
            }

        } else {

            holder.statusText.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.editView.setVisibility(View.VISIBLE);
        }

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The viewer opens only when the product is synced or has no image URL. An item
                // still in progress with a URL does nothing when tapped.
                if (status.equals("") || imageUrl == null || imageUrl.equals("")) {

                    if (fileType.equals("I")) {

                        ArrayList<String> imageUrl_ = new ArrayList<String>();
                        imageUrl_.add(imageUrl);

                        ((DashboardActivity) context).openImageViewer(imageUrl_, -1);

                    } else if (fileType.equals("V")) {

                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("extra_video_buffering_required", true);
                        intent.putExtra("extra_video_file_path", imageUrl);
                        context.startActivity(intent);

                    }
                }
            }
        });

        // The editor is opened in "edit" mode for the position bound to this row.
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((VendorCatalogueFragment) fragment).openProductEditor("edit", position);
            }
        });

        // A product with a non-empty productid is deleted by position through deleteProductAt. One
        // without an id is removed by its unique id through deleteProduct.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String productId = products.get(position).getProductid();

                if (productId != null && !productId.equals("")) {

                    ((VendorCatalogueFragment) fragment).deleteProductAt(position);

                } else {

                    ((VendorCatalogueFragment) fragment).deleteProduct(products.get(position).getUniqueId());
                }
            }
        });


        return convertView;
    }


    class VendorCatalogueHolder {

        ImageView thumbnail;
        TextView name;
        TextView quantity;
        TextView rate;
        TextView description;
        TextView editView;
        TextView deleteView;
        TextView statusText;
    }

    // 0 = synced, 1 = uploading, 2 = updating, 3 = failed
    private String getStatusText(int position) {

        // Codes outside 0 to 3 match no case and return the empty string, so getView treats them
        // as synced and shows edit and delete.
        String status = "";
        switch (products.get(position).getStatus()) {

            case 0:
                status = "";
                break;
            case 1:
                status = "Uploading...";
                break;
            case 2:
                status = "Updating...";
                break;
            case 3:
                status = "Failed";
                break;
        }


        return status;
    }

}
