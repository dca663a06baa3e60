/*
 * Shows one product read-only as labelled lines of text. onCreateView inflates the layout and
 * looks up every line's TextView, and onActivityCreated, which runs after it, fills them from the
 * product passed to the constructor, so populateViews must not run before the views exist. An
 * empty value hides its whole line rather than showing a bare label. The same Product object, not
 * a copy, is handed on to the editor.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradavex.pl.AppController;
import com.dradavex.pl.DictionaryLoader;
import com.dradavex.pl.R;

/**
 * The view of one product (RecordController.loadProduct); the toolbar's edit opens the editor on
 * the same product, which the editor changes in place, so the view shows the change on return.
 */
public class ProductDetailFragment extends BaseFragment {
	public TextView nameView, typeView, symbolView, descView, prcodeView, cncodeView,
					 unitView, vatView, gtuView, nettoView, bruttoView;
	public Product product;

	public ProductDetailFragment(Product state) {
		product = state;
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		populateViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View result = inflater.inflate(R.layout.fx13_02_products_v_, container, false);

		nameView = (TextView) result.findViewById(R.id.text_name_);
		typeView = (TextView) result.findViewById(R.id.text_type_);
		symbolView = (TextView) result.findViewById(R.id.text_symbol_);
		descView = (TextView) result.findViewById(R.id.text_desc_);
		prcodeView = (TextView) result.findViewById(R.id.text_prcode_);
		cncodeView = (TextView) result.findViewById(R.id.text_cncode_);
		unitView = (TextView) result.findViewById(R.id.text_unit_);
		vatView = (TextView) result.findViewById(R.id.text_vat_);
		gtuView = (TextView) result.findViewById(R.id.text_gtu_);
		nettoView = (TextView) result.findViewById(R.id.text_netto_);
		bruttoView = (TextView) result.findViewById(R.id.text_brutto_);

		return result;
	}

	/**
	 * Each line is its label and the value; a line whose value is empty is hidden.
	 */
	public void populateViews() {
		// The name has no label and is never hidden, even when empty; its runs of whitespace are
		// collapsed as in showLine, but it is not trimmed.
		nameView.setText(StringUtil.shared.collapseWhitespace(product.name));
		// Any type of 1 or more reads as a service, and 0 or a negative type reads as goods.
		typeView.setText(product.type >= 1 ? R.string.product_service : R.string.product_goods);
		showLine(symbolView, R.string.product_symbol, product.symbol);
		showLine(descView, R.string.product_desc, product.description);
		showLine(prcodeView, R.string.product_prcode, product.prCode);
		showLine(cncodeView, R.string.product_cncode, product.cnCode);
		showLine(unitView, R.string.product_unit, product.unitSymbol);
		showLine(vatView, R.string.product_vat, product.vatSymbol);
		// The GTU is shown by its id, which the editor keeps up to date.
		showLine(gtuView, R.string.product_gtu, DictionaryLoader.instance.getNameById(DictionaryLoader.DictionaryKind.gtu_, product.gtuId));
		// The price lines always carry the separating space, so after trimming they are hidden
		// only when both the formatted price and the currency are empty.
		showLine(nettoView, R.string.product_netto, StringUtil.shared.formatPrice(product.netPrice) + " " + product.currency);
		showLine(bruttoView, R.string.product_brutto, StringUtil.shared.formatPrice(product.grossPrice) + " " + product.currency);
	}

	public final void showLine(TextView view, int labelId, String value) {
		// Collapsing and trimming first means a value of only spaces or line breaks counts as
		// empty and hides the line; e.g. "  " gives a hidden view.
		value = StringUtil.shared.collapseWhitespace(value).trim();
		view.setText(getResources().getString(labelId) + ": " + value);
		view.setVisibility(value.length() >= 1 ? View.VISIBLE : View.GONE);
	}

	public void openEditor() {
		AppController.defaultInstance.replaceFragment((HostActivity) getActivity(), new ProductEditFragment(product));
	}
}
