/*
 * A plain data holder for one booking record, with accessors only. It holds timestamps, order and
 * refund status codes, a price, and nested clinic, doctor, patient and refund objects. The two
 * static nested beans are small holders for the clinic and doctor details used inside a booking.
 */
package com.selrazo.eceasy.model;

import java.util.List;

public class BookItemModel {
    /**
     * consultation_type and the status fields are raw ints; this class defines no constants for
     * them.
     */
    private int consultation_type;
    /**
     * countdown is stored as given; nothing in this class decrements or recomputes it.
     */
    private int countdown;
    private int create_time;//创建时间戳
    private int end_time;
    private String order_sn;
    private int order_status;
    private String prepare_code;
    private int prepare_end;//预约结束时间戳
    private int prepare_start;//预约开始时间戳
    /**
     * The price is a long, while the timestamps are int. Code that computes with both must not
     * assume they share a type.
     */
    private long price;//支付价格
    private int refund_status;
    /**
     * end_type is kept separate from end_time; nothing links the two.
     */
    private int end_type;
    /**
     * The nested objects are null unless they are set.
     */
    private ClinicBean clinic;
    private DoctorBean doctor;
    private PatientModel patient;
    private RefundModel refund;

    public ClinicBean getClinic() {
        return clinic;
    }

    public int getConsultation_type() {
        return consultation_type;
    }

    public int getCountdown() {
        return countdown;
    }

    public int getCreate_time() {
        return create_time;
    }

    public DoctorBean getDoctor() {
        return doctor;
    }

    public int getEnd_time() {
        return end_time;
    }

    public int getEnd_type() {
        return end_type;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public int getOrder_status() {
        return order_status;
    }

    public PatientModel getPatient() {
        return patient;
    }

    public String getPrepare_code() {
        return prepare_code;
    }

    public int getPrepare_end() {
        return prepare_end;
    }

    public int getPrepare_start() {
        return prepare_start;
    }

    public long getPrice() {
        return price;
    }

    public RefundModel getRefund() {
        return refund;
    }

    public int getRefund_status() {
        return refund_status;
    }

    public void setClinic(ClinicBean clinic) {
        this.clinic = clinic;
    }

    public void setConsultation_type(int consultation_type) {
        this.consultation_type = consultation_type;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public void setDoctor(DoctorBean doctor) {
        this.doctor = doctor;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public void setEnd_type(int end_type) {
        this.end_type = end_type;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public void setPatient(PatientModel patient) {
        this.patient = patient;
    }

    public void setPrepare_code(String prepare_code) {
        this.prepare_code = prepare_code;
    }

    public void setPrepare_end(int prepare_end) {
        this.prepare_end = prepare_end;
    }

    public void setPrepare_start(int prepare_start) {
        this.prepare_start = prepare_start;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setRefund(RefundModel refund) {
        this.refund = refund;
    }

    public void setRefund_status(int refund_status) {
        this.refund_status = refund_status;
    }

    /**
     * The clinic part of a booking: address, image, name and coordinates.
     */
    public static class ClinicBean {
        private String address;
        private String image;
        /**
         * lat and lon default to 0.0 when they are not set, which cannot be told apart from a real
         * zero coordinate.
         */
        private double lat;
        private double lon;
        private String name;

        public String getAddress() {
            return address;
        }

        public String getImage() {
            return image;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public String getName() {
            return name;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * The doctor part of a booking: a name and the list of specialty names.
     */
    public static class DoctorBean {
        private String name;
        /**
         * The list is stored and returned as given, not copied.
         */
        private List<String> specialty_names;

        public String getName() {
            return name;
        }

        public List<String> getSpecialty_names() {
            return specialty_names;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSpecialty_names(List<String> specialty_names) {
            this.specialty_names = specialty_names;
        }
    }
}
