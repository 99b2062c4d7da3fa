/*
 * Groups one ValidatorError for each of five registration inputs (email, name, surname, password
 * and terms) under a ResponseError subtype. Each is a plain bean property with a getter and
 * setter. A field left unset reads back as null, which carries no error object for that input.
 */
package pl.calsator.portal.json;

public class NewUser extends ResponseError {
    private ValidatorError email;
    private ValidatorError name;
    private ValidatorError surname;
    private ValidatorError password;
    private ValidatorError terms;

    public ValidatorError getEmail() {
        return email;
    }

    public void setEmail(ValidatorError email) {
        this.email = email;
    }

    public ValidatorError getName() {
        return name;
    }

    public void setName(ValidatorError name) {
        this.name = name;
    }

    public ValidatorError getSurname() {
        return surname;
    }

    public void setSurname(ValidatorError surname) {
        this.surname = surname;
    }

    public ValidatorError getPassword() {
        return password;
    }

    public void setPassword(ValidatorError password) {
        this.password = password;
    }

    public ValidatorError getTerms() {
        return terms;
    }

    public void setTerms(ValidatorError terms) {
        this.terms = terms;
    }
}
