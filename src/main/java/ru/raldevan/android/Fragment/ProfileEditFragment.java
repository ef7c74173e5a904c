/*
 * Edits the signed-in user's profile and their saved search settings. Each change to gender, name,
 * age or city goes straight to the API service, and a successful reply updates the on-screen text
 * and app.getCurrentUser(). The search settings are the age range, the gender filter and the
 * city-only flag. init loads them into fields through getParams, the widgets change those fields,
 * and onStop writes them back through setParams. Both methods build their preference keys by
 * adding the current user id to a fixed name, so each account on the device keeps its own
 * settings.
 */
package ru.raldevan.android.Fragment;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Api.Model.Geo.DataGeo;
import ru.raldevan.android.Api.Model.Geo.Geo;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.PreferenceManagerUtils;
import ru.raldevan.android.Util.Util;
import ru.raldevan.android.Views.RangeSeekBar;
import ru.raldevan.android.Views.ScrollViewExt;

/**
 * Фрагмент позволяет редактировать:
 * пол,
 * имя,
 * возраст,
 * местоположение
 */

@EFragment(R.layout.fragment_profile_edit)
public class ProfileEditFragment extends BaseFragment {

    /**
     * Passed to AnalyticUtils as the screen name in onStart.
     */
    static final String TAG = ProfileEditFragment.class.getSimpleName();

    /**
     * Injected by AndroidAnnotations. It gives access to the current user, the API service and the
     * main activity's header menu.
     */
    @App
    static RaldevanApp app;

    @ViewById
    ProgressBar progressBar;

    @ViewById
    ScrollViewExt scrollView;

    /**
     * The user's own gender. Index 1 maps to "f" and every other index maps to "m".
     */
    @ViewById
    Spinner sex;

    @ViewById
    TextView editProfileNameView;

    @ViewById
    TextView editProfileAgeView;

    @ViewById
    TextView editCityView;

    @ViewById
    Button editPhotoButton;

    /**
     * Shows the "only" label followed by the user's city, next to the checkbox that limits search
     * to that city.
     */
    @ViewById
    TextView cityView;

    @ViewById
    TextView ageView;

    @ViewById
    CheckBox checkBox;

    /**
     * Empty container. init adds the age RangeSeekBar to it at runtime.
     */
    @ViewById
    LinearLayout ageLayout;

    /**
     * Gender filter for search. It shares the genders adapter with sex, and its selected index is
     * stored as genderId.
     */
    @ViewById
    Spinner spinner;

    @ViewById
    LinearLayout editAgeButton;

    @ViewById
    LinearLayout editNameButton;

    @ViewById
    LinearLayout editCityButton;

    /**
     * Selected index into the genders array for the search spinner. It is restored by getParams,
     * changed by the spinner and saved by setParams.
     */
    private int genderId;

    /**
     * Lower and upper bounds of the search age range. The seek bar and the age dialog set them,
     * and setParams saves them.
     */
    private int ageStart;

    private int ageEnd;

    /**
     * Mirrors the checkbox: true means search is limited to the user's city.
     */
    private boolean useCity;

    /**
     * Geo id of the user's city, as a string. setParams parses it as an int, so it must hold a
     * decimal integer or be null.
     */
    String cityId;

    /**
     * Runs after the injected views are bound. It fills the profile rows and wires up the
     * listeners.
     */
    @AfterViews
    void init() {
        // Must run first, because the checkbox, search spinner and seek bar below are all
        // initialised from the fields it fills.
        getParams();

        editProfileNameView.setText(app.getCurrentUser().name);
        editProfileAgeView.setText(String.valueOf(app.getCurrentUser().age));
        // A user without a city keeps whatever text the layout gives editCityView and cityView.
        if (app.getCurrentUser().city != null) {
            editCityView.setText(app.getCurrentUser().city.name);
            cityView.setText(getString(R.string.only) + " " + app.getCurrentUser().city.name);
        }

        // One adapter over the genders resource backs both the sex and the search spinner, so they
        // share the same index order.
        CharSequence[] strings = getActivity().getResources().getTextArray(R.array.genders);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.item_spinner, R.id.textView, strings) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a fresh row on every call and ignores convertView, so each row is built
                // new.
                LayoutInflater inflater = LayoutInflater.from(app.getApplicationContext());
                View v = inflater.inflate(R.layout.item_spinner, parent, false);
                TextView t = (TextView) v.findViewById(R.id.textView);
                t.setText(getItem(position));
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Dropdown rows reuse the item layout, with larger text and vertical padding to
                // make them easier to tap.
                LayoutInflater inflater = LayoutInflater.from(ProfileEditFragment.this.getActivity());
                View v = inflater.inflate(R.layout.item_spinner, parent, false);
                TextView t = (TextView) v.findViewById(R.id.textView);
                t.setText(getItem(position));
                t.setTextSize(16);
                t.setPadding(10, 30, 0, 30);
                return v;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        sex.setAdapter(adapter);

        //Устанавливаем текущее значение
        sex.setSelection("f".equals(app.getCurrentUser().gender) ? 1 : 0);
        // Each selection sends only the gender field to the server. A failure is ignored, and the
        // spinner keeps showing the new value.
        sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                Map<String, String> stringMap = new HashMap<>();
                // Index 1 is sent as "f" and any other index as "m", which matches the
                // setSelection call above.
                stringMap.put("gender", position == 1 ? "f" : "m");
                app.getApiService().editUserProfileString(stringMap, new Callback<Response>() {
                    @Override
                    public void success(Response serviceResponse, Response response) {
                        // The index is saved locally only after the server accepts it.
                        PreferenceManagerUtils.saveGenderParam(context, app.getCurrentUserId(), position);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        setOnClickListeners();

        // The listener is attached before setChecked, so restoring the value cannot leave useCity
        // out of step with the box.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                useCity = isChecked;
            }
        });
        // If useCity is already false this changes nothing, because an unchecked box fires no
        // event.
        checkBox.setChecked(useCity);


        spinner.setAdapter(adapter);
        // Restores the saved filter index from getParams.
        spinner.setSelection(genderId);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                genderId = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(15, 10, 15, 10);

        //create RangeSeekBar as Integer range
        RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(Util.getAgeMin(), Util.getAgeMax(), getActivity());
        // The bar spans Util.getAgeMin() to Util.getAgeMax(). The user's chosen sub-range is then
        // placed inside that span below.
        seekBar.setLayoutParams(params);
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // Dragging a thumb updates both fields and the label. Saving waits until onStop.
                ageStart = minValue;
                ageEnd = maxValue;
                ageView.setText(getResources().getString(R.string.age) + " " + ageStart + " — " + ageEnd);
            }

        });
        // The stored range is applied after the listener is attached. The label is then set
        // directly so it shows the range even if these setters do not notify the listener.
        seekBar.setSelectedMinValue(ageStart);
        seekBar.setSelectedMaxValue(ageEnd);
        ageView.setText(getString(R.string.age) + " " + ageStart + " — " + ageEnd);
        ageLayout.addView(seekBar);
    }

    /**
     * Запись в настройки параметров пользователя
     */
    private void setParams() {
        // Every key is the base name plus the user id. For example, user 123 gets "age_start123".
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putInt("age_start" + app.getCurrentUserId(), ageStart);
        editor.putInt("age_end" + app.getCurrentUserId(), ageEnd);
        editor.putInt("gender" + app.getCurrentUserId(), genderId);
        editor.putBoolean("use_city" + app.getCurrentUserId(), useCity);
        // A null cityId leaves any stored city_id untouched instead of removing it.
        if (cityId != null) {
            editor.putInt("city_id" + app.getCurrentUserId(), Integer.valueOf(cityId));
        }
        // apply() commits to memory at once and writes to disk in the background, so onStop does
        // not block.
        editor.apply();
    }

    /**
     * Получение параметров из настроек
     */
    private void getParams() {
        // The settings are saved together by setParams. The presence of age_start is therefore
        // taken to mean that all of them have been saved before.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (pref.contains("age_start" + app.getCurrentUserId())) {

            ageStart = pref.getInt("age_start" + app.getCurrentUserId(), Util.getAgeMin());
            ageEnd = pref.getInt("age_end" + app.getCurrentUserId(), Util.getAgeMax());
            useCity = pref.getBoolean("use_city" + app.getCurrentUserId(), true);
            // Falls back to defaults per key, such as use_city defaulting to true, if a key other
            // than age_start is missing.
            genderId = pref.getInt("gender" + app.getCurrentUserId(), 0);
            if (app.getCurrentUser().city != null) {
                cityId = app.getCurrentUser().city.id;
            }
        } else {
            // First visit with no stored settings: a user whose gender is "m" gets search index 1,
            // and everyone else gets index 0.
            if (app.getCurrentUser().gender.equals("m")) {
                genderId = 1;
            } else {
                genderId = 0;
            }
            // The default range is derived from the user's own age by the Util overloads.
            ageStart = Util.getAgeMin(app.getCurrentUser().age);
            ageEnd = Util.getAgeMax(app.getCurrentUser().age);
            if (app.getCurrentUser().city != null) {
                cityId = app.getCurrentUser().city.id;
            }
            // New users start with search not limited to their city.
            useCity = false;
        }
    }


    /**
     * Установка OnClickListener
     */
    private void setOnClickListeners() {
        // Offers two choices in a list dialog. Choice 0 picks a photo and choice 1 takes a new
        // one. Both go through BaseFragment helpers with the avatar request codes.
        editPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Resources r = getResources();
                String[] items = new String[]{r.getString(R.string.pickPhoto), r.getString(R.string.takePhoto)};

                new MaterialDialog.Builder(getActivity())
                        .title(R.string.photoChoose)
                        .items(items)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                switch (which) {
                                    case 0:
                                        pickPhoto(PICK_PHOTO_AVATAR);
                                        break;
                                    case 1:
                                        takePhoto(TAKE_PHOTO_AVATAR);
                                        break;
                                }
                            }
                        })
                        .show();
            }
        });

        editNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The input starts with the current name. onInput is empty, and the value is read
                // in onPositive instead.
                final MaterialDialog dialogName = new MaterialDialog.Builder(getActivity()).title(R.string.name)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input(getString(R.string.inputName), app.getCurrentUser().name, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {

                            }
                        }).positiveText(R.string.ok).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                String name;
                                // If the dialog has no input field, the current name is used, so
                                // the check below still runs on a real string.
                                if (dialog.getInputEditText() != null) {
                                    name = dialog.getInputEditText().getText().toString();
                                } else {
                                    name = app.getCurrentUser().name;
                                }
                                // Names shorter than 3 characters are not sent. The toast reuses
                                // the input hint as the message. For example, "Al" is rejected and
                                // "Ann" is sent.
                                if (name.length() < 3) {
                                    Toast.makeText(getActivity(), getString(R.string.inputName), Toast.LENGTH_SHORT).show();
                                } else {

                                    // Only the name field is sent. The text field, user model and
                                    // side menu header change only after success, so a failure
                                    // leaves all three unchanged.
                                    Map<String, String> stringMap = new HashMap<>();
                                    stringMap.put("name", name);
                                    final String s = name;
                                    app.getApiService().editUserProfileString(stringMap, new Callback<Response>() {
                                        @Override
                                        public void success(Response serviceResponse, Response response) {
                                            AnalyticUtils.sendEvent(app.getAppVersion(), "EditName", "EditName");
                                            editProfileNameView.setText(s);
                                            app.getCurrentUser().name = s;
                                            app.mainActivity.setupLeftHeaderMenu(app.getCurrentUser());
                                        }
                                        @Override
                                        public void failure(RetrofitError error) {
                                        }
                                    });
                                }
                            }
                        }).build();

                // В имени допускаются только буквы
                if (dialogName.getInputEditText() != null) {
                    // The filter is set after build() so that it attaches to the dialog's own
                    // EditText. It is checked for null in the same way as in onPositive.
                    dialogName.getInputEditText().setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                                   int dstart, int dend) {
                            // Checks every character in the inserted chunk. One non-letter rejects
                            // the whole chunk. For example, pasting "Ann1" inserts nothing, while
                            // "Ann" is inserted.
                            for (int i = start; i < end; i++) {
                                if (!Character.isLetter(source.charAt(i))) {
                                    // Returning an empty string drops the inserted text.
                                    return "";
                                }
                            }
                            // Returning null accepts the input unchanged.
                            return null;
                        }
                    }});
                }
                dialogName.show();
            }
        });

        editAgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Resources r = getResources();

                // The starting age comes from the fragment arguments, not from the current user.
                // It places the spinner below.
                int age = getArguments().getInt("age");

                // 53 entries cover ages 18 to 70. Entry i holds i + 18, so position 0 is 18 and
                // position 52 is 70.
                Integer[] ages = new Integer[53];
                for (int i = 0; i < ages.length; i++) {
                    ages[i] = i + 18;
                }

                ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(getActivity(), R.layout.item_spinner, ages) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View v = inflater.inflate(R.layout.item_spinner, parent, false);
                        TextView t = (TextView) v.findViewById(R.id.textView);
                        // The closed view prints position + 18, which matches the value stored at
                        // that position.
                        t.setText(String.valueOf(position + 18));
                        return v;
                    }
                };
                final Spinner spinner = new Spinner(getActivity());
                spinner.setMinimumHeight(80);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                // Converts the age into a position. For example, age 25 selects position 7.
                spinner.setSelection(age - 18);
                spinner.setPadding(40, 0, 40, 0);

                new MaterialDialog.Builder(getActivity()).title(R.string.age).customView(spinner, true).
                        backgroundColor(Color.parseColor("#fafafa")).positiveText(R.string.ok).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        Map<String, String> stringMap = new HashMap<>();
                        stringMap.put("age", String.valueOf(spinner.getSelectedItemPosition() + 18));
                        // The local user and side menu header are updated before the request, and
                        // a failed request does not undo them.
                        app.getCurrentUser().age = spinner.getSelectedItemPosition() + 18;
                        app.mainActivity.setupLeftHeaderMenu(app.getCurrentUser());
                        app.getApiService().editUserProfileString(stringMap, new Callback<Response>() {
                            @Override
                            public void success(Response serviceResponse, Response response) {
                                // Uses the "EditName" category with the "EditAge" action, the same
                                // category as the name and city events.
                                AnalyticUtils.sendEvent(app.getAppVersion(), "EditName", "EditAge");
                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        });
                        String s = String.valueOf(spinner.getSelectedItemPosition() + 18);
                        editProfileAgeView.setText(s);
                        // Диапазон возраста для поиска зависит от пола и нового возраста
                        int newAge = Integer.valueOf(s);
                        // Defaults of 18 to 70 apply when the gender is neither "m" nor "f".
                        int endAge = 70;
                        int startAge = 18;
                        if (app.getCurrentUser().gender.equals("m")) {
                            // Ages 38 and under use a narrower window. For example, a man aged 25
                            // gets 20 to 28, and one aged 45 gets 35 to 51.
                            if (newAge <= 38) {
                                startAge = newAge - 5;
                                endAge = newAge + 3;
                            } else {
                                startAge = newAge - 10;
                                endAge = newAge + 6;
                            }
                        } else if (app.getCurrentUser().gender.equals("f")) {
                            if (newAge <= 38) {
                                startAge = newAge - 3;
                                endAge = newAge + 5;
                            } else {
                                startAge = newAge - 6;
                                endAge = newAge + 10;
                            }
                        }
                        // Clamps to the 18 to 70 span. For example, a woman aged 20 computes 17 to
                        // 25 and is stored as 18 to 25, and a woman aged 65 computes 59 to 75 and
                        // is stored as 59 to 70.
                        if (startAge < 18) startAge = 18;
                        if (endAge > 70) endAge = 70;
                        // The new range is written at once. The seek bar on screen is not moved
                        // and keeps showing the old range.
                        PreferenceManagerUtils.saveAgeStartParam(context, app.getCurrentUserId(), startAge);
                        PreferenceManagerUtils.saveAgeEndParam(context, app.getCurrentUserId(), endAge);
                        // setParams writes the fields on stop, so they take the new range too.
                        ageStart = startAge;
                        ageEnd = endAge;
                    }
                }).show();
            }
        });

        // Opens a dialog with three spinners. The country list loads first, and a selection then
        // loads the next level into the city spinner.
        editCityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                View view = View.inflate(getActivity(), R.layout.dialog_change_city, null);
                final Spinner countriesSpinner = (Spinner) view.findViewById(R.id.icsSpinnerCountries);
                final Spinner regionsSpinner = (Spinner) view.findViewById(R.id.icsSpinnerRegions);
                final Spinner citiesSpinner = (Spinner) view.findViewById(R.id.icsSpinnerCities);

                // Country list request. initSpinner skips the update if the fragment has already
                // left its activity.
                app.getApiService().getGeoData("0", "0", new Callback<DataGeo>() {
                    @Override
                    public void success(DataGeo dataGeo, Response response) {
                        initSpinner(countriesSpinner, new ArrayList<>(dataGeo.data));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });

                // Choosing a country loads that country's children straight into the city spinner.
                countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        final Geo country = (Geo) countriesSpinner.getItemAtPosition(position);
                        // The country id is sent as the second argument, with "0" as the first, in
                        // the same way as the root request.
                        app.getApiService().getGeoData("0", country.id, new Callback<DataGeo>() {
                            @Override
                            public void success(DataGeo dataGeo, Response response) {
                                initSpinner(citiesSpinner, new ArrayList<Geo>(dataGeo.data));
                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        });
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // A region selection also refills the city spinner, using the region id.
                regionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        final Geo region = (Geo) regionsSpinner.getItemAtPosition(position);
                        app.getApiService().getGeoData("0", region.id, new Callback<DataGeo>() {
                            @Override
                            public void success(DataGeo dataGeo, Response response) {
                                initSpinner(citiesSpinner, new ArrayList<Geo>(dataGeo.data));
                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        });
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // OK only applies a city. Cancel discards the choices made in the dialog.
                new MaterialDialog.Builder(getActivity()).title(R.string.chooseYourCity).customView(view, true).
                        backgroundColor(Color.parseColor("#fafafa")).positiveText(R.string.ok).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // If no city list has loaded yet, the spinner has no adapter and OK does
                        // nothing.
                        if (citiesSpinner.getAdapter() != null) {
                            final Geo city = (Geo) citiesSpinner.getSelectedItem();
                            // Sends the city's id. On success the profile row, current user and
                            // cityId take the new city.
                            app.getApiService().setCity(String.valueOf(city.id), new Callback<Response>() {
                                @Override
                                public void success(Response serviceResponse, Response response) {
                                    AnalyticUtils.sendEvent(app.getAppVersion(), "EditName", "EditCity");
                                    editCityView.setText(city.name);
                                    app.getCurrentUser().city = city;
                                    // setParams writes it on stop, so the search takes the new city.
                                    cityId = city.id;
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // On failure the city row shows the chosen city, but
                                    // app.getCurrentUser().city keeps its old value.
                                    editCityView.setText(city.name);
                                }
                            });
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Fills any of the three geo spinners with the given list. The parameter name is the same
     * whichever spinner is passed.
     */
    private void initSpinner(Spinner countriesSpinner, List<Geo> geoData) {
        // Network callbacks can arrive after the fragment has detached. Without an activity there
        // is no context for the adapter, so the update is skipped.
        if (getActivity() != null) {
            ArrayAdapter<Geo> adapter = new ArrayAdapter<Geo>(getActivity(), R.layout.item_spinner, geoData) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    LayoutInflater inflater = LayoutInflater.from(app.getApplicationContext());
                    View v = inflater.inflate(R.layout.item_spinner, parent, false);
                    TextView t = (TextView) v.findViewById(R.id.textView);
                    t.setText(getItem(position).name);
                    return v;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View v = inflater.inflate(R.layout.item_spinner, parent, false);
                    TextView t = (TextView) v.findViewById(R.id.textView);
                    t.setText(getItem(position).name);
                    t.setTextSize(20);
                    t.setPadding(0, 15, 0, 15);
                    return v;
                }
            };
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
            // Each call replaces the adapter. Reloading cities therefore discards the earlier list
            // and its selection.
            countriesSpinner.setAdapter(adapter);
            // Selects the first entry so that the spinner shows a value at once. For the country
            // spinner this can run its listener, which loads that country's cities.
            countriesSpinner.setSelection(0);
        }
    }

    /**
     * Sets the analytics screen name and the activity title each time the page becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticUtils.setScreenName(TAG);
        mainFragmentActivity.setTitle(getString(R.string.profile));
    }

    @Override
    public void onStop() {
        // Saving here stores every search setting changed on this page, including the age range
        // and city chosen in the dialogs, when the fragment stops.
        super.onStop();
        setParams();
    }

    @Override
    public int getPageID() {
        return 41;
    }

}
