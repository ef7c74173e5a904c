/*
 * Has no fields, so Gson reads nothing from the pagination object.
 */
package ru.raldevan.android.Api.Model.Instagram;

public class Pagination {

}
