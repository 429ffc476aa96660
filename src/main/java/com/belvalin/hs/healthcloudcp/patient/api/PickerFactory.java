/*
 * Builds wheel dialogs for gender, certificate, culture and education items, dictionary entries,
 * dates, times and numeric measures, and turns each wheel selection into a call on one shared
 * PickerListener. Most get methods build their dialog once, keep it in a field and return the same
 * instance afterwards, so arguments such as a default name only take effect on the first call; the
 * create methods build a new dialog each time. The dictionary pickers load their lists from a new
 * DictionaryCache, and their listener closures index into the captured list. Each callback reads
 * the listener field at selection time and does nothing while it is null, so setListener only has
 * to run before the user selects.
 */
package com.belvalin.hs.healthcloudcp.patient.api;

import android.app.Activity;
import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.wheelview.CertificateWheel;
import com.belvalin.hs.healthcloud.common.view.wheelview.CertificateWheel.CertificateItem;
import com.belvalin.hs.healthcloud.common.view.wheelview.CulturePicker;
import com.belvalin.hs.healthcloud.common.view.wheelview.CulturePicker.CultureItem;
import com.belvalin.hs.healthcloud.common.view.wheelview.DateTimeWheel;
import com.belvalin.hs.healthcloud.common.view.wheelview.GenderWheel;
import com.belvalin.hs.healthcloud.common.view.wheelview.GenderWheel.GenderItem;
import com.belvalin.hs.healthcloud.common.view.wheelview.PickerSelector;
import com.belvalin.hs.healthcloud.common.view.wheelview.PickerSelector.PickerItem;
import com.belvalin.hs.healthcloud.common.view.wheelview.WheelDialog;
import com.belvalin.hs.healthcloud.common.view.wheelview.WheelPicker;
import com.belvalin.hs.healthcloud.common.view.wheelview.WheelPicker.DateSelectListener;
import com.belvalin.hs.healthcloud.common.view.wheelview.WheelPicker.DateType;
import com.belvalin.hs.healthcloudcp.patient.BaseApp;
import com.belvalin.hs.healthcloudcp.patient.cache.DictionaryCache;
import com.belvalin.hs.healthcloudcp.patient.entity.DBData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PickerFactory {

	/**
	 * Cached after the first build; later calls only move its wheel to a new default date.
	 */
	private WheelPicker birthDatePicker;
	/**
	 * Overwritten by each createDatePicker call, so it holds only the latest dialog.
	 */
	private WheelPicker datePicker;
	private DateTimeWheel timePicker;
	private GenderWheel optionPicker;
	private CulturePicker regionPicker;
	private PickerSelector educationPicker;
	private CertificateWheel sexPicker;
	/**
	 * Filled by whichever of getBloodPressurePicker or getWeightPicker runs first; both return
	 * this field unchanged once it is set.
	 */
	private WheelDialog<String> numericPicker;

	private WheelDialog<DBData.Citizenship> citizenshipPicker;
	private WheelDialog<DBData.Job> jobPicker;
	private WheelDialog<DBData.Nationality> nationalityPicker;

	/**
	 * Single receiver for every picker built here; it is replaced by setListener and read when a
	 * selection happens, not when a dialog is built.
	 */
	private PickerListener listener;

	public GenderWheel getOptionPicker(Activity activity) {
		// Built on the first call only; the activity passed on later calls is ignored.
		if (this.optionPicker == null) {
			optionPicker = new GenderWheel(activity);
			optionPicker.setOnSelectListener(new WheelDialog.OnWheelSelectListener() {

				@Override
				public void onWheelSelected(int index0, int index1, int index2) {
					if (listener != null) {
						// index0 is the first wheel's position, used to look up the GenderItem in
						// the dialog's own item list.
						listener.onSexSelected(optionPicker.getItems()
								.get(index0));
					}
				}
			});
		}
		return optionPicker;
	}

	/**
	 * Builds a fresh dialog on each call, starting at the first item; a selection is reported
	 * through the String overload of onItemSelected using the list passed in.
	 */
	public WheelDialog<String> createItemPicker(Activity activity, final ArrayList<String> items) {
		final WheelDialog<String> itemPicker = new WheelDialog<>(activity);
		itemPicker.setItems(items);
		itemPicker.setTitle("请选择畸形类型");
		itemPicker.setCyclic(false);
		itemPicker.setCurrentIndex(0);
		itemPicker.setOnSelectListener(new WheelDialog.OnWheelSelectListener() {
			@Override
			public void onWheelSelected(int index0, int index1, int index2) {
				if (listener != null) {
					listener.onItemSelected(items.get(index0));
				}
			}
		});
		return itemPicker;
	}

	public WheelDialog<DBData.Citizenship> getCitizenshipPicker(
			Activity activity, String defaultCitizenship) {
		if (citizenshipPicker == null) {
			citizenshipPicker = new WheelDialog<>(activity);
			// The listener below indexes into this captured list, so the copy handed to the dialog
			// must keep the same order for index0 to match.
			final List<DBData.Citizenship> citizenships = (new DictionaryCache())
					.getCitizenships();

			citizenshipPicker.setItems(new ArrayList(citizenships));
			citizenshipPicker.setTitle("请选择国籍");

			// -1 marks no match so the fallback below can tell it apart from a match at index 0.
			int defaultIndex = -1;
			for (int i = 0; i < citizenships.size(); i++) {
				DBData.Citizenship citizenship = citizenships.get(i);
				if (citizenship.name.equals(defaultCitizenship)) {
					defaultIndex = i;
					break;
				}
			}

			// With no match, including a null or unknown default, the wheel starts at the fixed
			// index 232 rather than at 0.
			if (defaultIndex == -1) {
				citizenshipPicker.setCurrentIndex(232);
			} else {
				citizenshipPicker.setCurrentIndex(defaultIndex);
			}

			citizenshipPicker.setOnSelectListener(new WheelDialog.OnWheelSelectListener() {
				@Override
				public void onWheelSelected(int index0, int index1, int index2) {
					if (listener != null) {
						listener.onCitizenshipSelected(citizenships.get(index0));
					}
				}
			});
		}
		return citizenshipPicker;
	}

	/**
	 * adultDate and the listener closure are fixed by the first call; later calls only reset the
	 * shown date from defaultDate.
	 */
	public WheelPicker getBirthDatePicker(Activity activity,
                                          final String defaultDate, final boolean adultDate) {
		// A new formatter is made per call, but the listener keeps the one from the first call for
		// formatting results.
		final SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd");
		if (birthDatePicker == null) {
			birthDatePicker = new WheelPicker(activity,
					DateType.YEAR_MONTH_DAY);
			birthDatePicker.setTitle("请选择出生日期");
			final int year = Calendar.getInstance().get(Calendar.YEAR);
			if (adultDate) {
				// Adult mode limits the wheel to the years from year - 18 through the current year
				// and ignores defaultDate.
				birthDatePicker.setDateRange(year - 18, year);
				// The Date(int, int, int) constructor takes years since 1900 and a zero-based
				// month, hence the subtractions.
				Date defaultDate1 = new Date(1990 - 1900, 1 - 1, 1);
				birthDatePicker.setCurrentDate(defaultDate1);
			} else {
				birthDatePicker.setDateRange(1900, year);
				try {
					String date = "1990-01-01";
					// A blank value or the placeholder "请选择" keeps the fixed default; otherwise a
					// display string in the X年Y月Z日 form is turned back into X-Y-Z so the
					// yyyy-MM-dd parser can read it, and an unpadded month or day still parses.
					if (!TextUtils.isEmpty(defaultDate)&&!"请选择".equals(defaultDate)) {
						date = defaultDate.replace("年", "-").replace("月", "-")
								.replace("日", "");
					}
					// A parse failure is swallowed and leaves the wheel's current date unchanged.
					birthDatePicker.setCurrentDate(sb.parse(date));
				} catch (Exception e) {
				}
			}

			birthDatePicker.setCyclic(false);
			birthDatePicker.setOnDateSelectListener(new DateSelectListener() {
				@Override
				public void onDateSelected(Date date) {
					if (listener != null) {
						if (adultDate) {
							Date old = new Date();
							old.setYear(old.getYear() - 18);
							if (date.before(old)) {
								sb.format(old);
							} else {
								sb.format(date);
							}
						}
						String dateString = null;
						// Any date after now is replaced by today, so a future date never reaches
						// the listener.
						if (date.after(new Date())) {
							dateString = sb.format(new Date());
						} else {
							dateString = sb.format(date);
						}
						String date0 = dateString;

						// dateString is always yyyy-MM-dd, so the split gives year, month and day;
						// leading zeros are stripped, so month 05 and day 07 make date0 end in
						// "-5-7" and showDate in "5月7日", while month 10 stays "10".
						String[] time = date0.split("-");
						date0 = time[0]
								+ "-"
								+ (time[1].startsWith("0") ? time[1].substring(1)
										: time[1])
								+ "-"
								+ (time[2].startsWith("0") ? time[2].substring(1)
										: time[2]);
						String showDate = time[0]
								+ "年"
								+ (time[1].startsWith("0") ? time[1].substring(1)
										: time[1])
								+ "月"
								+ (time[2].startsWith("0") ? time[2].substring(1)
										: time[2]) + "日";

						listener.onBirthDateSelected(date0, showDate);
					}
				}
			});
		} else {
			// Reused picker: only the shown date is refreshed, with the same conversion as above,
			// so a later call can point the wheel at a different saved date.
			try {
				String date = "1990-01-01";
				if (!TextUtils.isEmpty(defaultDate) &&!"请选择".equals(defaultDate)) {
					date = defaultDate.replace("年", "-").replace("月", "-")
							.replace("日", "");
				}
				birthDatePicker.setCurrentDate(sb.parse(date));
			} catch (Exception e) {
			}
		}

		return birthDatePicker;
	}

	/**
	 * Makes a new dialog on every call; pickerId is echoed back in onDateSelected so one listener
	 * can tell several date fields apart.
	 */
	public WheelPicker createDatePicker(Activity activity, final int pickerId) {
		datePicker = new WheelPicker(activity, DateType.YEAR_MONTH_DAY);
		datePicker.setTitle("请选择日期");

		// getYear() counts from 1900, so adding 1900 gives the calendar year; the wheel then runs
		// from 1999 to that year and opens on today.
		final int year = new Date().getYear() + 1900;
		datePicker.setDateRange(1999, year);
		datePicker.setCurrentDate(new Date());

		datePicker.setCyclic(false);
		final SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd");
		datePicker.setOnDateSelectListener(new DateSelectListener() {
			@Override
			public void onDateSelected(Date date) {
				if (listener != null) {
					String dateString = null;
					// Future dates are clamped to today, as in the birth date picker.
					if (date.after(new Date())) {
						dateString = sb.format(new Date());
					} else {
						dateString = sb.format(date);
					}
					String date0 = dateString;

					// Same zero stripping as the birth date picker: "05" becomes "5", and values
					// without a leading zero pass through unchanged.
					String[] time = date0.split("-");
					date0 = time[0]
							+ "-"
							+ (time[1].startsWith("0") ? time[1].substring(1)
									: time[1])
							+ "-"
							+ (time[2].startsWith("0") ? time[2].substring(1)
									: time[2]);
					String showDate = time[0]
							+ "年"
							+ (time[1].startsWith("0") ? time[1].substring(1)
									: time[1])
							+ "月"
							+ (time[2].startsWith("0") ? time[2].substring(1)
									: time[2]) + "日";

					listener.onDateSelected(pickerId, date0, showDate);
				}
			}
		});

		return datePicker;
	}

	/**
	 * Replaces the receiver for every picker already built, because each callback reads this field
	 * when it fires.
	 */
	public void setListener(PickerListener listener) {
		this.listener = listener;
	}

	public WheelDialog<DBData.Nationality> getNationalityPicker(Activity activity,
			String defaultNationality) {
		if (nationalityPicker == null) {
			nationalityPicker = new WheelDialog<>(activity);
			final List<DBData.Nationality> nationalities = (new DictionaryCache())
					.getNationalities();

			nationalityPicker.setItems(new ArrayList<>(nationalities));
			nationalityPicker.setTitle("请选择民族");

			// Unlike the citizenship picker, a missing or unmatched default falls back to the
			// first entry.
			int defaultIndex = 0;
			for (int i = 0; i < nationalities.size(); i++) {
				DBData.Nationality nationality = nationalities.get(i);
				if (nationality.name.equals(defaultNationality)) {
					defaultIndex = i;
					break;
				}
			}

			nationalityPicker.setCurrentIndex(defaultIndex);
			nationalityPicker.setOnSelectListener(new WheelDialog.OnWheelSelectListener() {
				@Override
				public void onWheelSelected(int index0, int index1, int index2) {
					if (listener != null) {
						listener.onNationalitySelected(nationalities.get(index0));
					}
				}
			});
		}
		return nationalityPicker;
	}

	/**
	 * An empty default with adultDate false means the first build spans 1900 to the current year
	 * and starts at the fixed default date, and each reuse resets the wheel to that same date.
	 */
	public WheelPicker getDefaultBirthDatePicker(Activity activity) {
		return getBirthDatePicker(activity, "", false);
	}

	public WheelDialog<DBData.Job> getJobPicker(Activity activity,
			String defaultJob) {
		if (jobPicker == null) {
			jobPicker = new WheelDialog<>(activity);
			final List<DBData.Job> jobs = (new DictionaryCache()).getJobs();

			jobPicker.setItems(new ArrayList(jobs));
			jobPicker.setTitle("请选择职业");

			// An unmatched default falls back to index 0, as in the nationality picker.
			int defaultIndex = 0;
			for (int i = 0; i < jobs.size(); i++) {
				DBData.Job job = jobs.get(i);
				if (job.name.equals(defaultJob)) {
					defaultIndex = i;
					break;
				}
			}

			jobPicker.setCurrentIndex(defaultIndex);
			jobPicker.setOnSelectListener(new WheelDialog.OnWheelSelectListener() {
				@Override
				public void onWheelSelected(int index0, int index1, int index2) {
					if (listener != null) {
						listener.onJobSelected(jobs.get(index0));
					}
				}
			});
		}

		return jobPicker;
	}
    public DateTimeWheel getTimePicker(Activity activity) {
		if (timePicker == null) {
            timePicker = new DateTimeWheel(activity);
			timePicker.setOnSelectListener(new WheelDialog.OnWheelSelectListener() {
				@Override
				public void onWheelSelected(int index0, int index1, int index2) {
					if (listener != null) {
						// The lists are read fresh at each selection; only the first hour row and
						// the first minute row are used, whichever day is chosen.
						ArrayList<String> Days = timePicker.getDates();
						ArrayList<ArrayList<String>> Hours = timePicker.getHours();
						ArrayList<ArrayList<ArrayList<String>>> Minutes = timePicker.getMinutes();
						String dateTime = "";
					    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					    Date date=null;
						try{

							dateTime = Days.get(index0);
							String hour = Hours.get(0).get(index1);
							String minute = Minutes.get(0).get(0).get(index2);

                            // The yyyy-MM-dd HH:mm pattern needs the day string to be a
                            // dash-separated year-month-day; a malformed one throws
                            // ParseException, which is only printed, and the listener is not
                            // called.
                            date = sdf.parse(Days.get(index0)+" "+hour+":"+minute);


							// A future time calls setSelectable(false) and shows a toast instead
							// of notifying the listener; a past or present time calls
							// setSelectable(true) first.
							if(date.after(new Date())){
								timePicker.setSelectable(false);
								ViewUtils.showToast(BaseApp.getInstance(), "不支持选择未来的时间");
							}else{
								timePicker.setSelectable(true);
								// Joining with dashes gives five parts: year, month, day, hour and
								// minute. Only showDateTime gets zero padding, so hour "9" and
								// minute "5" show as "09:05" while dateTime keeps "-9-5".
								dateTime =  dateTime + "-" + hour + '-' + minute;
								String[] time = dateTime.split("-");

								if (time[3].length() == 1){
									time[3] = "0" + time[3];
								}
								if (time[4].length() == 1){
									time[4] = "0" + time[4];
								}
								String showDateTime = time[0] + "-" + time[1] + "-" + time[2] + " " + time[3] + ":" + time[4];
								listener.onTimeSelected(dateTime,showDateTime);
							}
						}catch(ParseException e){
							e.printStackTrace();
						}
					}
				}
			});
		}
		return timePicker;
	}

	public CertificateWheel getSexPicker(Activity activity) {
		if (sexPicker == null) {
			sexPicker =  new CertificateWheel(activity);
			sexPicker.setOnSelectListener(new WheelDialog.OnWheelSelectListener() {
				@Override
				public void onWheelSelected(int index0, int index1, int index2) {
					if (listener != null) {
						// Reports the CertificateWheel's own item at index0 through
						// onCertificateSelected.
						listener.onCertificateSelected(sexPicker.getItems().get(index0));
					}
				}
			});
		}
		return sexPicker;
	}

    public WheelDialog<String> getBloodPressurePicker(Activity activity) {
        if (numericPicker == null) {
            numericPicker = new WheelDialog<>(activity);
            ArrayList<String> bloodPressureHigh = new ArrayList<>();
            ArrayList<ArrayList<String>> bloodPressureMinutes = new ArrayList<>();
            ArrayList<String> bloodPressureLow = new ArrayList<>();
			// The first wheel holds 60 through 250 (191 entries) and the second 30 through 180
			// (151); the second list sits in a one-element outer list, and the listener always
			// reads element 0.
			for (int i = 60; i < 251; i++) {
				bloodPressureHigh.add(i+"");
			}
            for(int i=30;i<181;i++){
                bloodPressureLow.add(i+"");
            }
            bloodPressureMinutes.add(bloodPressureLow);
			numericPicker.setItems(bloodPressureHigh,bloodPressureMinutes,false);
			numericPicker.setLabels("高压","低压");
            numericPicker.setUnits("/","mmHg");
			numericPicker.setCyclic(false);
            // indexOf returns 60 for "120" and 50 for "80", so the dialog opens at 120/80; the
            // listener joins the picked strings with "/", so those indexes give "120/80".
            numericPicker.setCurrentIndex(bloodPressureHigh.indexOf("120"),bloodPressureMinutes.get(0).indexOf("80"));
			numericPicker.setOnSelectListener(new WheelDialog.OnWheelSelectListener() {
				@Override
				public void onWheelSelected(int index0, int index1, int index2) {
					if (listener != null) {
                        listener.onMeasureSelected(bloodPressureHigh.get(index0)+"/"+bloodPressureMinutes.get(0).get(index1));
					}
				}
			});
		}
		return numericPicker;
	}

	public PickerSelector getEducationPicker(Activity activity) {
		if (educationPicker == null) {
			educationPicker = new PickerSelector(activity);
			educationPicker.setOnSelectListener(new WheelDialog.OnWheelSelectListener() {
				@Override
				public void onWheelSelected(int index0, int index1, int index2) {
					if (listener != null) {
						// Reports through the PickerItem overload of onItemSelected, not the
						// String overload used by createItemPicker.
						listener.onItemSelected(educationPicker
								.getItems().get(index0));
					}
				}
			});
		}
		return educationPicker;
	}

    /**
     * Whole part runs 0 to 9 and decimal part 0 to 9, starting at "0.1". Indexes 3 and 4 give
     * "3.4"; the last decimal gives "9.9".
     */
    public WheelDialog<String> getWeightPicker(Activity activity){
        if(numericPicker == null){
            numericPicker = new WheelDialog<>(activity);
            final ArrayList<String> bloodPressureHigh = new ArrayList<>();
            final ArrayList<ArrayList<String>> bloodPressureMinutes = new ArrayList<>();
            ArrayList<String> bloodPressureLow = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                bloodPressureHigh.add(i+"");
            }
            for(int i=0;i<10;i++){
                bloodPressureLow.add(i+"");
            }
            bloodPressureMinutes.add(bloodPressureLow);
            numericPicker.setItems(bloodPressureHigh,bloodPressureMinutes,false);
            numericPicker.setTitle("请选择体重");
            numericPicker.setUnits(".","kg");
            numericPicker.setCyclic(false);
            // Each list holds "0" to "9" in order, so indexOf("0") is 0 and indexOf("1") is 1; the
            // listener joins the two picks with ".".
            numericPicker.setCurrentIndex(bloodPressureHigh.indexOf("0"),bloodPressureMinutes.get(0).indexOf("1"));
            numericPicker.setOnSelectListener(new WheelDialog.OnWheelSelectListener() {
                @Override
                public void onWheelSelected(int index0, int index1, int index2) {
                    if(listener != null){
                        listener.onMeasureSelected(bloodPressureHigh.get(index0)+"."+bloodPressureMinutes.get(0).get(index1));
                    }
                }
            });
        }
        return numericPicker;
    }

	public CulturePicker getRegionPicker(Activity activity,
			String defaultRegion) {
		if (regionPicker == null) {
			regionPicker = new CulturePicker(activity);
			// Items come from the CulturePicker itself; the default is matched by name, and index
			// 0 is used when nothing matches.
			List<CultureItem> ethnics = regionPicker.getItems();

			int defaultIndex = 0;
			for (int i = 0; i < ethnics.size(); i++) {
				CultureItem citizenship = ethnics.get(i);
				if (citizenship.name.equals(defaultRegion)) {
					defaultIndex = i;
					break;
				}
			}

			regionPicker.setCurrentIndex(defaultIndex);
			regionPicker.setOnSelectListener(new WheelDialog.OnWheelSelectListener() {
				@Override
				public void onWheelSelected(int index0, int index1, int index2) {
					if (listener != null) {
						// Reports the chosen CultureItem through onEducationSelected.
						listener.onEducationSelected(regionPicker.getItems().get(
								index0));
					}
				}
			});
		}
		return regionPicker;
	}

    /**
     * Abstract with empty bodies so a caller overrides only the callbacks for the pickers it uses;
     * the two onItemSelected overloads serve createItemPicker with a String and getEducationPicker
     * with a PickerItem.
     */
    public abstract static class PickerListener {
		public void onSexSelected(GenderItem sex) {
		}

		public void onCertificateSelected(CertificateItem item) {
		}

		public void onEducationSelected(CultureItem item) {
		}

		public void onItemSelected(PickerItem item) {
		}

		public void onDateSelected(int pickerId, String date,
                                   String showDate) {
		}

		public void onItemSelected(String item) {
		}

		public void onBirthDateSelected(String date,
				String showDate) {
		}

		public void onMeasureSelected(String item) {
		}

		public void onNationalitySelected(DBData.Nationality item) {
		}

		public void onJobSelected(DBData.Job item) {
		}

		public void onCitizenshipSelected(DBData.Citizenship item) {
		}

        public void onTimeSelected(String dateTime, String showDateTime){}

    }
}
