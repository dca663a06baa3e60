package unnamed;

import com.dradavex.pl.DictionaryLoader;

// Placeholder until issue 13 writes the settings screen: the sections and calls of
// SettingsFragment that a02_main_ makes. Issue 13 puts them into SettingsFragment, lets it extend
// BaseFragment again and deletes this file.
public class SettingsScreenPlaceholder extends BaseFragment {
    public enum IoKey {
        io_company_, io_taxes_, io_logo_, io_packs_, io_disable_, io_templates_, io_numbering_, io_messages_, io_app_,
        io_banks_, io_sellers_, io_users_, io_units_, io_pgroups_, io_cgroups_, io_ftpayments_, io_labels_
    }

    public IoKey currentSection() {
        return null;
    }

    public boolean isDirectSection() {
        return false;
    }

    public void showMenu() {
    }

    public void addDictionaryItem(DictionaryLoader.DictionaryKind kind, int id) {
    }

    public void loadCompany(int stage, int n) {
    }

    public void loadTaxes(int stage, int n) {
    }

    public void loadLogo(int stage, int n) {
    }

    public void loadPacks(int stage, int n) {
    }

    public void loadCaptcha(int stage, int n) {
    }

    public void loadTemplates(int stage, int n) {
    }

    public void loadNumbering(int stage, int n) {
    }

    public void loadMessages(int stage, int n) {
    }

    public void loadApp(int stage, int n) {
    }

    public void loadBanks(int stage, int n) {
    }

    public void loadSellers(int stage, int n) {
    }

    public void loadUnits(int stage, int n) {
    }

    public void loadPgroups(int stage, int n) {
    }

    public void loadCgroups(int stage, int n) {
    }

    public void loadFtPaymentsRequest(int stage, int n) {
    }

    public void loadLabels(int stage, int n) {
    }

    public void saveCompany(int stage) {
    }

    public void saveTaxes(int stage) {
    }

    public void saveLogo(int stage) {
    }

    public void saveTemplates(int stage) {
    }

    public void saveNumbering(int stage) {
    }

    public void saveMessages(int stage) {
    }

    public void saveApp(int stage) {
    }

    public void disableServiceRequest(int stage) {
    }
}
