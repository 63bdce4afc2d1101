/*
 * Groups configuration values: a uuid, a partner app id, a DoMainModel of domain strings, a
 * CustomerModel with contact details, and an UpgradeModel. Every member is a plain field with a
 * getter and setter, and nested objects stay null until set.
 */
package com.selrazo.eceasy.model;

public class ConfigModel {

    private String uuid;
    private String partner_app_id;
    /**
     * Null until setDomains runs, so callers reading getDomains().getH5() must expect a missing
     * object.
     */
    private DoMainModel domains;
    private CustomerModel customer;
    private UpgradeModel upgrade;

    public CustomerModel getCustomer() {
        return customer;
    }

    public DoMainModel getDomains() {
        return domains;
    }

    public String getPartner_app_id() {
        return partner_app_id;
    }

    public UpgradeModel getUpgrade() {
        return upgrade;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCustomer(CustomerModel customer) {
        this.customer = customer;
    }

    public void setDomains(DoMainModel domains) {
        this.domains = domains;
    }

    public void setPartner_app_id(String partner_app_id) {
        this.partner_app_id = partner_app_id;
    }

    public void setUpgrade(UpgradeModel upgrade) {
        this.upgrade = upgrade;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Static, so it can be built on its own without a ConfigModel instance; it stores a phone and
     * an email string with plain accessors.
     */
    public static class CustomerModel {
        private String phone;
        private String email;

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

}
