/*
 * Defines four fixed option categories, each with a constant id and a title string resource, and
 * fills them with preset options on a background thread while seeding a database with the same
 * options once. loadAll reads a boolean flag from the default shared preferences on the caller's
 * thread. A single-thread executor then runs one task that, while the flag is false, calls the
 * DAO's clear, builds each category's options, stores them in the category constant and inserts
 * the leaf options through the DAO. A category holds either a flat list of options or
 * PreStoredOptionHost entries that each wrap a sub-list, and the insertAll calls receive only the
 * leaf options. The task sets the flag to true at its end; after that, later calls rebuild only
 * the in-memory lists that are still empty and make no DAO calls.
 */
package gr.prilerio.mega.isokratis.model;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.database.DatabaseHandler;
import gr.prilerio.mega.isokratis.database.PrestoredOptionDao;
import gr.prilerio.mega.isokratis.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/**
 * A list row model for one category; the private constructor makes the four constants below the
 * only instances, and their option lists and expand/animate flags are mutable state kept for the
 * life of the process.
 */
public class PreStoredCategory extends TitledRecyclerModel {

    /**
     * Each category gets a fixed id string and a title resource; loadAll passes this id to each
     * leaf option it builds for the category, which ties those options to it.
     */
    public static PreStoredCategory CATEGORY_ESPERINOS = new PreStoredCategory("736b65d5-0051-4597-a4c2-f8ee5732fde0", R.string.category_vesper);
    public static PreStoredCategory CATEGORY_ORTHROS = new PreStoredCategory("5985f70e-671c-4fb7-a950-22bb4dc6f085", R.string.category_mass);
    public static PreStoredCategory CATEGORY_CHRISTOUGENNA = new PreStoredCategory("c4e84b3f-fbc5-4a2d-88af-05b3f83c238b", R.string.category_christmas);
    public static PreStoredCategory CATEGORY_PASXA = new PreStoredCategory("f2c58cf5-83f1-4688-bf48-2086c7d0a562", R.string.category_easter);

    /**
     * Holds the same four objects as the constants above, in this order; the list comes from
     * Arrays.asList, so it is fixed in size: add or remove throws UnsupportedOperationException,
     * while set would replace an element.
     */
    public static List<PreStoredCategory> ALL = Arrays.asList(CATEGORY_ESPERINOS, CATEGORY_ORTHROS, CATEGORY_CHRISTOUGENNA, CATEGORY_PASXA);

    /**
     * Fixed at construction; there is no setter.
     */
    private String mId;
    /**
     * Stays null until loadAll's background task sets it; getPreStoredOptions hides the null by
     * returning an empty list.
     */
    private List<PreStoredOption> mPreStoredOptions;

    /**
     * Starts false.
     */
    private boolean mIsExpanded;
    /**
     * Starts true, unlike the expanded flag.
     */
    private boolean mShouldAnimate = true;

    /**
     * Passes the title resource on to the superclass and keeps the id.
     */
    private PreStoredCategory(String id, int titleResId) {
        super(titleResId);
        mId = id;
    }

    @Override
    public int layoutRes(int viewType) {
        // viewType is ignored, so each category uses the same row layout whatever type is asked
        // for.
        return R.layout.rm_pre_stored_category;
    }

    /**
     * Stores the given list itself, without copying; passing null makes getPreStoredOptions report
     * empty again, so the next loadAll run would rebuild this category.
     */
    public void setPreStoredOptions(List<PreStoredOption> options) {
        mPreStoredOptions = options;
    }

    public List<PreStoredOption> getPreStoredOptions() {
        // A null list yields a new empty ArrayList that is not stored, so anything added to it is
        // lost. Otherwise the stored list itself is returned; for lists built in loadAll that is
        // an Arrays.asList list whose size cannot change. loadAll relies on this empty result to
        // treat a never-filled category as needing a build.
        return mPreStoredOptions == null ? new ArrayList<>() : mPreStoredOptions;
    }

    /**
     * loadAll passes this id to each leaf option of the category.
     */
    public String getId() {
        return mId;
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void setIsExpanded(boolean isExpanded) {
        mIsExpanded = isExpanded;
    }

    public boolean shouldAnimate() {
        return mShouldAnimate;
    }

    public void setShouldAnimate(boolean shouldAnimate) {
        mShouldAnimate = shouldAnimate;
    }

    /**
     * Returns before any option is built: the flag is read here, but clearing, building, inserting
     * and writing the flag happen later on a worker thread, so a caller reading the lists right
     * after may see them empty. Cases: flag false means clear, rebuild all four and insert; flag
     * true with empty lists, as in a new process, means rebuild in memory without DAO calls; flag
     * true with filled lists skips every block and only writes the flag again.
     */
    public static void loadAll(Context context) {
        // The app's default shared preferences keep the seeding flag between runs.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once on the calling thread and captured by the lambda, so the whole task acts on
        // this one value even though the task writes true at its end; a missing key counts as not
        // yet persisted.
        boolean prestoredOptionsPersisted = prefs.getBoolean(Constants.PRESTORED_CATEGORIES_PERSISTED, false);

        // A new single-thread executor on each call, so the task below runs off the calling
        // thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // The lambda returns nothing, so submit takes it as a Runnable; the returned Future is not
        // kept, so loadAll never waits for the task.
        executor.submit(() -> {
            // The DAO is fetched inside the task, so the database handler is reached on the worker
            // thread, even on runs where no DAO method is then called.
            PrestoredOptionDao dao = DatabaseHandler.getInstance(context).prestoredOptionDao();

            // The database is only (re)seeded until the options have been persisted once
            if (!prestoredOptionsPersisted) {
                // Runs before any insertAll in this task, so whatever clear removes is gone before
                // the new rows are added; once the flag is true it is skipped and the seeded rows
                // are left in place.
                dao.clear();
            }

            // Until the options are persisted, every category is built and inserted again, since
            // the clear above removed its rows. After that, a category is built only while its list
            // is empty: the constants live for the whole process, so a later call in the same
            // process skips any category already filled.
            if (!prestoredOptionsPersisted || CATEGORY_ESPERINOS.getPreStoredOptions().isEmpty()) {
                // Vespers is the one category kept flat: its five options go straight into the
                // category list and into insertAll, with no host wrapping.
                List<PreStoredOption> vesperOptions = Arrays.asList(
                        new PreStoredOption("29307531-4d4a-4c90-b354-85ab1d7263ba", CATEGORY_ESPERINOS.getId(), R.string.vesper_anoixantaria),
                        new PreStoredOption("292e8424-592a-4e98-99f2-ad8c042c6461", CATEGORY_ESPERINOS.getId(), R.string.vesper_kurie_ekekraxa),
                        new PreStoredOption("7fc0281a-da31-4c41-8d8b-1bf49028672e", CATEGORY_ESPERINOS.getId(), R.string.vesper_doxastiko),
                        new PreStoredOption("ccd8cb7e-15e2-4f8e-8203-188f02eeb0c8", CATEGORY_ESPERINOS.getId(), R.string.vesper_apostixa),
                        new PreStoredOption("83f9fd44-5fb2-45f6-8871-bae45dce6c12", CATEGORY_ESPERINOS.getId(), R.string.vesper_apolutikia)
                );
                // Here the list is set before the insert, whereas Easter and Christmas set theirs
                // after inserting; this category's in-memory list is in place even if the insert
                // below throws.
                CATEGORY_ESPERINOS.setPreStoredOptions(vesperOptions);

                if (!prestoredOptionsPersisted) {
                    // Inserts the same five objects the category now holds.
                    dao.insertAll(vesperOptions);
                }
            }

            // Rebuilt when reseeding or when the list is still empty, by the same rule as the
            // Vespers block.
            if (!prestoredOptionsPersisted || CATEGORY_ORTHROS.getPreStoredOptions().isEmpty()) {
                // Twelve leaf options for the first host group, each tagged with the Orthros
                // category id.
                List<PreStoredOption> orthrosMassOptions = Arrays.asList(
                        new PreStoredOption("e0228bed-73ae-4848-af06-c2efb259c764", CATEGORY_ORTHROS.getId(), R.string.mass_theos_kurios),
                        new PreStoredOption("9bbd71c6-8352-4d58-8a04-f1e82dc83c5d", CATEGORY_ORTHROS.getId(), R.string.mass_kathismata),
                        new PreStoredOption("98c71835-3ee2-4b73-bcfc-c88010d3d5b8", CATEGORY_ORTHROS.getId(), R.string.mass_eulogitiria),
                        new PreStoredOption("4766c6f7-9f30-4693-a482-2c9c696f03b7", CATEGORY_ORTHROS.getId(), R.string.mass_anabathmoi),
                        new PreStoredOption("41156200-5629-44e6-a477-c9ed85ea11e3", CATEGORY_ORTHROS.getId(), R.string.mass_kanones),
                        new PreStoredOption("ea53ceb3-91fb-4469-ada0-7d27a200301f", CATEGORY_ORTHROS.getId(), R.string.mass_mesodion),
                        new PreStoredOption("59ca37f9-e937-47f2-a45e-36fd30ad8ffe", CATEGORY_ORTHROS.getId(), R.string.mass_katabasiais),
                        new PreStoredOption("85508769-ffe2-4672-b008-29195ebcaed7", CATEGORY_ORTHROS.getId(), R.string.mass_timioteran),
                        new PreStoredOption("d49584ab-f42c-48e1-89a1-a9dce12a9d39", CATEGORY_ORTHROS.getId(), R.string.mass_odi_katabasiai),
                        new PreStoredOption("1f36b16c-ec6c-4e11-b710-2d4f5538133e", CATEGORY_ORTHROS.getId(), R.string.mass_exapostilaria),
                        new PreStoredOption("108144e0-407e-4305-ba2d-61828ac2887a", CATEGORY_ORTHROS.getId(), R.string.mass_ainoi),
                        new PreStoredOption("79cadf11-830f-4d13-b2bb-cdabd4cb2cf3", CATEGORY_ORTHROS.getId(), R.string.mass_doxologia_megali)
                );
                // Twelve more leaf options for the second host group, also tagged with the Orthros
                // id; the hosts themselves receive no category id.
                List<PreStoredOption> orthrosLeitourgiaOptions = Arrays.asList(
                        new PreStoredOption("9cc11720-cc59-4abf-9121-e3c56d8c6a3a", CATEGORY_ORTHROS.getId(), R.string.mass_antifona),
                        new PreStoredOption("60d40f6b-e5ee-488d-844c-13e2bc325588", CATEGORY_ORTHROS.getId(), R.string.mass_eisodikon),
                        new PreStoredOption("8ad9618d-df1d-4dec-93da-d9889252b1d0", CATEGORY_ORTHROS.getId(), R.string.mass_apolutikia),
                        new PreStoredOption("c1837442-600c-4e8c-af81-258698742413", CATEGORY_ORTHROS.getId(), R.string.mass_agios_o_theos),
                        new PreStoredOption("17b7aae1-cea0-4de8-b3d9-d90773b73731", CATEGORY_ORTHROS.getId(), R.string.mass_xeroubikon),
                        new PreStoredOption("d277240d-2760-4a67-b021-72f8850e7ec0", CATEGORY_ORTHROS.getId(), R.string.mass_tes_aggelikes),
                        new PreStoredOption("178fe982-34cd-4789-bbb0-e0023faece30", CATEGORY_ORTHROS.getId(), R.string.mass_leitourgika),
                        new PreStoredOption("d8cf20ca-3fef-4846-aebf-75036f38e53a", CATEGORY_ORTHROS.getId(), R.string.mass_axion_esti),
                        new PreStoredOption("c01cdaba-ab9d-4e05-9da8-6128c5128058", CATEGORY_ORTHROS.getId(), R.string.mass_koinonikon),
                        new PreStoredOption("4847a5d2-4b1b-48f5-86a0-5a828d094a12", CATEGORY_ORTHROS.getId(), R.string.mass_eidomen_to_fos),
                        new PreStoredOption("8745a1a3-7faa-4a9a-8098-14085e39d5b2", CATEGORY_ORTHROS.getId(), R.string.mass_eih_to_onoma_kuriou),
                        new PreStoredOption("9e314335-4276-42ea-a458-efc5769c7e03", CATEGORY_ORTHROS.getId(), R.string.mass_eulogounta)

                );
                // The category list holds just the two hosts, so the model shows two nested groups
                // while the DAO gets their 24 leaf options; a PreStoredOptionHost must be a
                // PreStoredOption for this list to compile.
                List<PreStoredOption> orthrosOptions = Arrays.asList(
                        new PreStoredOptionHost("fe72d583-1e2d-4141-8412-54f530a5e180", R.string.orthros_title, orthrosMassOptions),
                        new PreStoredOptionHost("9e5a6def-77f6-4b0d-8ab7-7f67d4189bdd", R.string.leitourgia_title, orthrosLeitourgiaOptions)
                );
                // Set before inserting, as with Vespers.
                CATEGORY_ORTHROS.setPreStoredOptions(orthrosOptions);

                if (!prestoredOptionsPersisted) {
                    // Each element is cast to PreStoredOptionHost and flattened into its sub-list;
                    // the cast succeeds because both elements are hosts, and a plain
                    // PreStoredOption placed in this list would make it throw ClassCastException.
                    // Result: 12 + 12 = 24 rows, with the hosts left out.
                    dao.insertAll(
                            StreamSupport.stream(orthrosOptions)
                                    .map(PreStoredOptionHost.class::cast)
                                    .map(PreStoredOptionHost::getOptions)
                                    .flatMap(StreamSupport::stream)
                                    .collect(Collectors.toList()));
                }
            }


            // Six host groups for this category, each built from its own resource series.
            if (!prestoredOptionsPersisted || CATEGORY_PASXA.getPreStoredOptions().isEmpty()) {
                // Host ids are fixed strings like the leaf ids; each host takes a title resource
                // and its leaf list, and the leaves, not the host, carry the category id.
                PreStoredOptionHost mdHost = new PreStoredOptionHost(
                        "04d21a96-66f2-4fe1-a71b-546332bb50ff",
                        R.string.easter_md,
                        Arrays.asList(
                                new PreStoredOption("6da5861a-9325-4633-b385-5e045334504f", CATEGORY_PASXA.getId(), R.string.easter_md_1),
                                new PreStoredOption("ed5bb47c-e787-4ebf-baa0-69f4f865bcfd", CATEGORY_PASXA.getId(), R.string.easter_md_2),
                                new PreStoredOption("0e5e18fd-2176-4f45-aefd-ea7992633285", CATEGORY_PASXA.getId(), R.string.easter_md_3),
                                new PreStoredOption("5e209054-bce2-42f8-a84f-453e031bada3", CATEGORY_PASXA.getId(), R.string.easter_md_4),
                                new PreStoredOption("0bf03aa8-8a28-43dc-a3c8-89a2bfdccabb", CATEGORY_PASXA.getId(), R.string.easter_md_5),
                                new PreStoredOption("8188d857-8865-401f-b272-add1c6cd1aa2", CATEGORY_PASXA.getId(), R.string.easter_md_6),
                                new PreStoredOption("67557989-6dee-4f9f-ba4f-61c8c19fa3c9", CATEGORY_PASXA.getId(), R.string.easter_md_7)
                        )
                );
                PreStoredOptionHost mtuHost = new PreStoredOptionHost(
                        "e7d584fc-4f4c-4635-9ca1-2a8471bfd8c6",
                        R.string.easter_mtu,
                        Arrays.asList(
                                new PreStoredOption("0d2db49e-6ded-4045-bc62-27989dc6f023", CATEGORY_PASXA.getId(), R.string.easter_mtu_1),
                                new PreStoredOption("4b913b57-e381-4186-8eb5-ed6f89e0e9c7", CATEGORY_PASXA.getId(), R.string.easter_mtu_2),
                                new PreStoredOption("06c52651-43f2-47bf-ab94-18edd8c009cb", CATEGORY_PASXA.getId(), R.string.easter_mtu_3),
                                new PreStoredOption("19bb91b7-b8a4-43fd-b646-9eb1b971ecba", CATEGORY_PASXA.getId(), R.string.easter_mtu_4),
                                new PreStoredOption("a15c5aee-8aba-4add-a4c8-4c5b4c2f48be", CATEGORY_PASXA.getId(), R.string.easter_mtu_5),
                                new PreStoredOption("fc4f2a4a-3c98-4c14-846f-695f004cd9e3", CATEGORY_PASXA.getId(), R.string.easter_mtu_6),
                                new PreStoredOption("0b0b8931-1943-41c8-8dff-c6b6a2fc0ba4", CATEGORY_PASXA.getId(), R.string.easter_mtu_7)
                        )
                );
                PreStoredOptionHost mwHost = new PreStoredOptionHost(
                        "4d8c9af0-2f08-466e-8069-fa4901594ff2",
                        R.string.easter_mw,
                        Arrays.asList(
                                new PreStoredOption("1e5a6ca7-a47d-4d4b-8123-0f46ca8b6291", CATEGORY_PASXA.getId(), R.string.easter_mw_1),
                                new PreStoredOption("c515ed60-0b6e-4684-b5f7-894371100e8a", CATEGORY_PASXA.getId(), R.string.easter_mw_2),
                                new PreStoredOption("7db8bcb2-8e7d-4172-a157-0cba090b46be", CATEGORY_PASXA.getId(), R.string.easter_mw_3),
                                new PreStoredOption("c5c90539-81a3-46b5-be97-d28babae1dbb", CATEGORY_PASXA.getId(), R.string.easter_mw_4),
                                new PreStoredOption("97188f9c-1ea1-4bec-ab06-529a93e1886e", CATEGORY_PASXA.getId(), R.string.easter_mw_5),
                                new PreStoredOption("1df8a320-6cb5-4547-9801-ba2f825a9c4a", CATEGORY_PASXA.getId(), R.string.easter_mw_6),
                                new PreStoredOption("4d328f48-f3d2-4d55-8899-d6779a97b734", CATEGORY_PASXA.getId(), R.string.easter_mw_7),
                                new PreStoredOption("d7c070b8-4bed-4ec2-a145-b220f3354068", CATEGORY_PASXA.getId(), R.string.easter_mw_8)
                        )
                );
                // The largest group: 7 + 7 + 10 = 24 leaves from three resource series in one
                // host.
                PreStoredOptionHost mthHost = new PreStoredOptionHost(
                        "997ef8ea-6885-4378-b564-51889b4f0eb6",
                        R.string.easter_mth,
                        Arrays.asList(
                                new PreStoredOption("dd959a23-edf5-4230-8719-52d3f9cbdc7e", CATEGORY_PASXA.getId(), R.string.easter_mth_orthros_1),
                                new PreStoredOption("97d15e25-1f0a-4a1c-bd92-4fe458c3dd6c", CATEGORY_PASXA.getId(), R.string.easter_mth_orthros_2),
                                new PreStoredOption("f27cf76f-78d7-4099-9edb-75000cc4cc4b", CATEGORY_PASXA.getId(), R.string.easter_mth_orthros_3),
                                new PreStoredOption("0125e5c4-bf0b-4e4c-b9f3-534af9397940", CATEGORY_PASXA.getId(), R.string.easter_mth_orthros_4),
                                new PreStoredOption("d37ab373-3f87-434e-9bdc-278101ccc7f1", CATEGORY_PASXA.getId(), R.string.easter_mth_orthros_5),
                                new PreStoredOption("2d82048d-e2d4-4222-a592-38539271a702", CATEGORY_PASXA.getId(), R.string.easter_mth_orthros_6),
                                new PreStoredOption("7494a181-fdb7-47bd-9912-09536869b5ba", CATEGORY_PASXA.getId(), R.string.easter_mth_orthros_7),
                                new PreStoredOption("ebb16de1-c904-4db8-8a11-63afef9e2a27", CATEGORY_PASXA.getId(), R.string.easter_mth_esperinos_1),
                                new PreStoredOption("65cdecb2-63cb-4bba-bc6c-f2329f118a4b", CATEGORY_PASXA.getId(), R.string.easter_mth_esperinos_2),
                                new PreStoredOption("d7f49999-06dc-4fc3-98ff-06d209419a4e", CATEGORY_PASXA.getId(), R.string.easter_mth_esperinos_3),
                                new PreStoredOption("dac798c6-2f4a-424c-88cc-8f939706ae4d", CATEGORY_PASXA.getId(), R.string.easter_mth_esperinos_4),
                                new PreStoredOption("9bd3d2e4-60cb-4d18-9eab-0390b3f1cb34", CATEGORY_PASXA.getId(), R.string.easter_mth_esperinos_5),
                                new PreStoredOption("7af28605-0733-4373-a4cc-3626fcdd92d5", CATEGORY_PASXA.getId(), R.string.easter_mth_esperinos_6),
                                new PreStoredOption("47415392-e978-4b63-9208-111b4eac63c5", CATEGORY_PASXA.getId(), R.string.easter_mth_esperinos_7),
                                new PreStoredOption("f8580336-cb70-46cd-8a2a-257a7dca2f55", CATEGORY_PASXA.getId(), R.string.easter_mth_pathi_1),
                                new PreStoredOption("2c785a15-78c3-4ebb-93e9-9ccb5c92ebf6", CATEGORY_PASXA.getId(), R.string.easter_mth_pathi_2),
                                new PreStoredOption("c033054f-3bfe-4da1-a7ee-2aedef46d30d", CATEGORY_PASXA.getId(), R.string.easter_mth_pathi_3),
                                new PreStoredOption("a4754358-5597-4daa-a1a5-8d34c9d456a6", CATEGORY_PASXA.getId(), R.string.easter_mth_pathi_4),
                                new PreStoredOption("16e68f8f-e8fe-4fd7-9dc4-47de2893ce1c", CATEGORY_PASXA.getId(), R.string.easter_mth_pathi_5),
                                new PreStoredOption("1eacae3b-aabb-4f24-bc01-6145ca2678d8", CATEGORY_PASXA.getId(), R.string.easter_mth_pathi_6),
                                new PreStoredOption("a7b691bf-7503-4576-a112-b4db0b629ed0", CATEGORY_PASXA.getId(), R.string.easter_mth_pathi_7),
                                new PreStoredOption("8acf0872-e6da-4dad-b315-42fedb9b1470", CATEGORY_PASXA.getId(), R.string.easter_mth_pathi_8),
                                new PreStoredOption("87f1703a-782d-498f-9973-157470faf789", CATEGORY_PASXA.getId(), R.string.easter_mth_pathi_9),
                                new PreStoredOption("d49fd706-b9d9-422d-ab3b-9659096a8fbc", CATEGORY_PASXA.getId(), R.string.easter_mth_pathi_10)
                        )
                );
                PreStoredOptionHost mfHost = new PreStoredOptionHost(
                        "07cd7088-96d7-4f99-b578-9feb52bac460",
                        R.string.easter_mf,
                        Arrays.asList(
                                new PreStoredOption("c8047dc4-a86c-4a5a-a2a6-e2545bf9b44a", CATEGORY_PASXA.getId(), R.string.easter_mf_1),
                                new PreStoredOption("37c6f723-cd1b-4ef4-a8e1-ad03eff893d8", CATEGORY_PASXA.getId(), R.string.easter_mf_2),
                                new PreStoredOption("efab26da-698d-474f-8798-fd5d9f194392", CATEGORY_PASXA.getId(), R.string.easter_mf_3),
                                new PreStoredOption("ef2e74b8-6539-43ca-b079-a600800a975b", CATEGORY_PASXA.getId(), R.string.easter_mf_4),
                                new PreStoredOption("832c4c9c-5f29-43ec-b8bf-94d54a6b20a3", CATEGORY_PASXA.getId(), R.string.easter_mf_5),
                                new PreStoredOption("02f51204-94be-4405-96f9-499a0d4060e3", CATEGORY_PASXA.getId(), R.string.easter_mf_6),
                                new PreStoredOption("1927ace3-e918-433a-8ed6-4fea69ed76b0", CATEGORY_PASXA.getId(), R.string.easter_mf_7),
                                new PreStoredOption("3851aa9a-9b78-49d5-8a70-bb5d61581731", CATEGORY_PASXA.getId(), R.string.easter_mf_8)
                        )
                );
                // Seventeen leaves: ten from one resource series and seven from another.
                PreStoredOptionHost msHost = new PreStoredOptionHost(
                        "e92d94b8-6256-438d-b9c3-595eb6cfd742",
                        R.string.easter_ms,
                        Arrays.asList(
                                new PreStoredOption("fe162134-d9ce-4bc5-b021-dd7c2359e42d", CATEGORY_PASXA.getId(), R.string.easter_ms_orthros_1),
                                new PreStoredOption("6af99291-f0b1-4d18-aa65-28a7c4634ab7", CATEGORY_PASXA.getId(), R.string.easter_ms_orthros_2),
                                new PreStoredOption("0653cde5-0b3e-41c0-9320-9fac934c1422", CATEGORY_PASXA.getId(), R.string.easter_ms_orthros_3),
                                new PreStoredOption("3a24e2cd-3026-4430-90fc-aa9007864707", CATEGORY_PASXA.getId(), R.string.easter_ms_orthros_4),
                                new PreStoredOption("08063b76-c17e-4fe4-9149-0ba57661498f", CATEGORY_PASXA.getId(), R.string.easter_ms_orthros_5),
                                new PreStoredOption("299ff8ac-ea64-4cba-93fe-b35b5c586d17", CATEGORY_PASXA.getId(), R.string.easter_ms_orthros_6),
                                new PreStoredOption("20b3c595-1fd4-4715-a866-5122fc44b9f7", CATEGORY_PASXA.getId(), R.string.easter_ms_orthros_7),
                                new PreStoredOption("792ba2c8-ea93-4222-857a-0b7eaa5d6dc7", CATEGORY_PASXA.getId(), R.string.easter_ms_orthros_8),
                                new PreStoredOption("ca77a06e-bad5-40c7-98a5-bc63992dbf06", CATEGORY_PASXA.getId(), R.string.easter_ms_orthros_9),
                                new PreStoredOption("3d48a5c8-1be3-4df1-9d12-b0ee95b540db", CATEGORY_PASXA.getId(), R.string.easter_ms_orthros_10),
                                new PreStoredOption("a2ff3548-0cff-443f-8257-4c6a8d15bdc4", CATEGORY_PASXA.getId(), R.string.easter_ms_esperinos_1),
                                new PreStoredOption("eb02e7f0-6c4b-4a64-a45d-01170e013fae", CATEGORY_PASXA.getId(), R.string.easter_ms_esperinos_2),
                                new PreStoredOption("48d69c0c-3c06-4d67-9b4a-f1cdff1c79de", CATEGORY_PASXA.getId(), R.string.easter_ms_esperinos_3),
                                new PreStoredOption("57811db9-a048-4463-9ee9-ac921d5dbb83", CATEGORY_PASXA.getId(), R.string.easter_ms_esperinos_4),
                                new PreStoredOption("8af58a60-2d38-4365-90c8-0daf1b0c63e4", CATEGORY_PASXA.getId(), R.string.easter_ms_esperinos_5),
                                new PreStoredOption("462bcfc4-9da5-467e-a071-8db5d909da6f", CATEGORY_PASXA.getId(), R.string.easter_ms_esperinos_6),
                                new PreStoredOption("31b65f68-622d-4716-969c-d0650ba9cb03", CATEGORY_PASXA.getId(), R.string.easter_ms_esperinos_7)
                        )
                );

                // The order here sets the order of the groups in the category list and of the rows
                // passed to insertAll.
                List<PreStoredOption> easterOptions = Arrays.asList(mdHost, mtuHost, mwHost, mthHost, mfHost, msHost);

                // Flattened the same way as Orthros, giving 7 + 7 + 8 + 24 + 8 + 17 = 71 leaf
                // options; this is built even when the flag is true, though then only the host
                // list is used.
                List<PreStoredOption> unwrappedOptions =
                        StreamSupport.stream(easterOptions)
                                .map(PreStoredOptionHost.class::cast)
                                .map(PreStoredOptionHost::getOptions)
                                .flatMap(StreamSupport::stream)
                                .collect(Collectors.toList());

                if (!prestoredOptionsPersisted) {
                    // The insert comes before the category list is set, so if insertAll throws,
                    // this category stays empty in memory, the flag write is skipped and the next
                    // loadAll still sees the flag false.
                    dao.insertAll(unwrappedOptions);
                }

                // Stores the hosts, not the flattened leaves, as this category's options.
                CATEGORY_PASXA.setPreStoredOptions(easterOptions);
            }

            // Built last although ALL lists it third; the order of these blocks decides the order
            // in which categories are filled and rows inserted.
            if (!prestoredOptionsPersisted || CATEGORY_CHRISTOUGENNA.getPreStoredOptions().isEmpty()) {
                // Two hosts of twelve leaves each, tagged with the Christmas category id.
                List<PreStoredOption> options = Arrays.asList(
                        new PreStoredOptionHost(
                                "187cdf12-4c59-4ea6-bcc6-e37a233e6b49",
                                R.string.christmas_orthros,
                                Arrays.asList(
                                        new PreStoredOption("1b21d97a-de3d-4b4a-99a4-5085c1142f46", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_orthros_1),
                                        new PreStoredOption("8eaf65da-8da7-42c7-886d-e56ac9c6ee6e", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_orthros_2),
                                        new PreStoredOption("1fb4bc5c-578b-4e0f-a523-d4071b76849a", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_orthros_3),
                                        new PreStoredOption("da120386-6773-4e3a-ab2c-5fc302a09008", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_orthros_4),
                                        new PreStoredOption("6fb39067-0557-4826-be66-81f8bf79f783", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_orthros_5),
                                        new PreStoredOption("ff403656-6560-4c4a-910a-a541b5db534f", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_orthros_6),
                                        new PreStoredOption("c8b1bc78-1af4-41ea-9443-6d5c8bbb543b", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_orthros_7),
                                        new PreStoredOption("1e0ccdc1-45ef-4e65-9d58-cdcb848c6e98", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_orthros_8),
                                        new PreStoredOption("9a9788ee-04fc-4d1e-9fbd-efabc4813044", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_orthros_9),
                                        new PreStoredOption("407df6c4-1338-4f47-b271-c8b4b623cf09", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_orthros_10),
                                        new PreStoredOption("bd2a3d3e-1ce3-4033-8266-b69a0a7f8491", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_orthros_11),
                                        new PreStoredOption("ab516b30-8e22-4c67-a8e9-6a8fc15e882c", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_orthros_12)
                                )
                        ),
                        new PreStoredOptionHost(
                                "eb4549d6-c44c-45ad-bdfc-87f914b22f8f",
                                R.string.christmas_tl,
                                Arrays.asList(
                                        new PreStoredOption("e1b1aeb6-cf79-4b78-8be8-ad45aac549cb", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_tl_1),
                                        new PreStoredOption("87e0aaca-58a3-475e-87b3-8009588871c8", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_tl_2),
                                        new PreStoredOption("ef16bdbf-6dd7-4c82-af2f-7b244bd6d694", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_tl_3),
                                        new PreStoredOption("7cc36538-6cdf-4e5c-94a3-6b4e5d0cfe19", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_tl_4),
                                        new PreStoredOption("4eef62ad-6915-4638-8551-d60d3d6fe1b4", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_tl_5),
                                        new PreStoredOption("65575bfe-0e44-4cbc-a5b0-69ff753b678d", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_tl_6),
                                        new PreStoredOption("abd69323-ae7d-4e00-9664-78a143420a1a", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_tl_7),
                                        new PreStoredOption("853011e6-472f-43bc-b1c8-cdc1d591239a", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_tl_8),
                                        new PreStoredOption("d3535fe7-7f7f-4234-9d2c-2333ddec45ba", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_tl_9),
                                        new PreStoredOption("c14ea020-de81-4972-b7d8-cf1ae5abbe74", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_tl_10),
                                        new PreStoredOption("78042091-0721-48c0-83a7-e58a4bf94dca", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_tl_11),
                                        new PreStoredOption("58041c6b-9b28-483a-8058-96d75c851203", CATEGORY_CHRISTOUGENNA.getId(), R.string.christmas_tl_12)
                                )
                        )
                );

                // Yields 12 + 12 = 24 leaves; across the four categories a full reseed inserts 5 +
                // 24 + 71 + 24 = 124 options.
                List<PreStoredOption> unwrappedOptions =
                        StreamSupport.stream(options)
                                .map(PreStoredOptionHost.class::cast)
                                .map(PreStoredOptionHost::getOptions)
                                .flatMap(StreamSupport::stream)
                                .collect(Collectors.toList());

                // Skipped once the flag is true, as in the other blocks, so repeated loads never
                // insert these rows again.
                if (!prestoredOptionsPersisted) {
                    dao.insertAll(unwrappedOptions);
                }

                // Set after the insert, the same order as Easter.
                CATEGORY_CHRISTOUGENNA.setPreStoredOptions(options);
            }

            // Reached only after all four blocks finish without throwing; apply updates the
            // in-memory preferences at once and writes to disk in the background. From then on the
            // clear and the inserts above are skipped, in this process and in later ones.
            prefs.edit().putBoolean(Constants.PRESTORED_CATEGORIES_PERSISTED, true).apply();
        });
        // shutdown lets the submitted task run to completion but accepts no new tasks, so the
        // worker thread ends once the task is done; it does not block, so loadAll still returns at
        // once.
        executor.shutdown();
    }
}
